/*
 * Picks the area unit to select as current from the default locale's language and country.
 */
package com.dorravia.support.unit2;

import java.util.Locale;

public class UnitLocalizationUtil {


    private static void loadLength() {

    }

    //必须表达
    private static void loadAreaUnits() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();

        Unit u = AreaUnits.M2;
        // Chinese in CN gives mu; Japanese, Korean and English give hectares; everything else,
        // including Chinese outside CN, keeps square metres.
        if (lang.equals("zh")) {
            if (country.equals("CN")) {
                u = AreaUnits.MU;
            }
        } else if (lang.equals("ja")) {
            u = AreaUnits.HA;
        } else if (lang.equals("ko")) {
            u = AreaUnits.HA;
        } else if (lang.equals("en")) {
            u = AreaUnits.HA;
        }

        //todo 负责保存每个物理量的本地化标准
        AreaUnits.current(u);
    }


}
