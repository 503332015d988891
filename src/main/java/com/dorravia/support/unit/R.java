package com.dorravia.support.unit;

public final class R {
    /** 禁止构造 */
    private R() {
    }

    public static final class string {
        /** 禁止构造 */
        private string() {
        }

        public static final int unit_area_acre = 2131822953;
        public static final int unit_area_acre_name = 2131822954;
        public static final int unit_area_are = 2131822955;
        public static final int unit_area_are_name = 2131822956;
        public static final int unit_area_cm2 = 2131822957;
        public static final int unit_area_cm2_name = 2131822958;
        public static final int unit_area_dm2 = 2131822959;
        public static final int unit_area_dm2_name = 2131822960;
        public static final int unit_area_ft2 = 2131822961;
        public static final int unit_area_ft2_name = 2131822962;
        public static final int unit_area_ha = 2131822963;
        public static final int unit_area_ha_name = 2131822964;
        public static final int unit_area_km2 = 2131822965;
        public static final int unit_area_km2_name = 2131822966;
        public static final int unit_area_m2 = 2131822967;
        public static final int unit_area_m2_name = 2131822968;
        public static final int unit_area_mi2 = 2131822969;
        public static final int unit_area_mi2_name = 2131822970;
        public static final int unit_area_mu = 2131822971;
        public static final int unit_area_mu_name = 2131822972;
        public static final int unit_length_cm = 2131822973;
        public static final int unit_length_cm_name = 2131822974;
        public static final int unit_length_dm = 2131822975;
        public static final int unit_length_dm_name = 2131822976;
        public static final int unit_length_ft = 2131822977;
        public static final int unit_length_ft_name = 2131822978;
        public static final int unit_length_km = 2131822979;
        public static final int unit_length_km_name = 2131822980;
        public static final int unit_length_m = 2131822981;
        public static final int unit_length_m_name = 2131822982;
        public static final int unit_length_yd = 2131822983;
        public static final int unit_length_yd_name = 2131822984;
        public static final int unit_speed_kmph = 2131822985;
        public static final int unit_speed_kmph_name = 2131822986;
        public static final int unit_speed_mph = 2131822987;
        public static final int unit_speed_mph_name = 2131822988;
        public static final int unit_speed_mps = 2131822989;
        public static final int unit_speed_mps_name = 2131822990;
        public static final int unit_volume_l = 2131822995;
        public static final int unit_volume_l_name = 2131822996;
        public static final int unit_volume_ml = 2131822997;
        public static final int unit_volume_ml_name = 2131822998;

    }
}
