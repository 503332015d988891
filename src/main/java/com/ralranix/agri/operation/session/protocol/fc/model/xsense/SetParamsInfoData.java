/*
 * Builds the request that writes six search and weighting parameters, each as a 16-bit value, in
 * the same order ParamsInfoResult reads them back. Setters return this so calls can be chained,
 * and any field left unset is sent at its initial value.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetParamsInfoData implements BufferSerializable {


    /*
     * Field
     */
    private int search_width;
    private int view_angle;
    private int upper_bound;
    private int lower_bound;
    /**
     * These two start at non-zero defaults, 75 and 980, and are sent as such unless overridden;
     * the four fields above start at 0.
     */
    private int point_weight = 75;
    private int damping_factor = 980;

    /*
     * Getter & Setter
     */
    public int getSearch_width() {
        return search_width;
    }

    public SetParamsInfoData setSearch_width(int search_width) {
        this.search_width = search_width;
        return this;
    }

    public int getView_angle() {
        return view_angle;
    }

    public SetParamsInfoData setView_angle(int view_angle) {
        this.view_angle = view_angle;
        return this;
    }

    public int getUpper_bound() {
        return upper_bound;
    }

    public SetParamsInfoData setUpper_bound(int upper_bound) {
        this.upper_bound = upper_bound;
        return this;
    }

    public int getLower_bound() {
        return lower_bound;
    }

    public SetParamsInfoData setLower_bound(int lower_bound) {
        this.lower_bound = lower_bound;
        return this;
    }

    public int getPoint_weight() {
        return point_weight;
    }

    public SetParamsInfoData setPoint_weight(int point_weight) {
        this.point_weight = point_weight;
        return this;
    }

    public int getDamping_factor() {
        return damping_factor;
    }

    public SetParamsInfoData setDamping_factor(int damping_factor) {
        this.damping_factor = damping_factor;
        return this;
    }

    /*
     * Override Method
     */
    @Override
    public byte[] getBuffer() {
        // Twelve bytes hold the six values in declaration order, search_width at offset 0 through
        // damping_factor at offset 10, so reordering these calls changes the wire layout.
        final BufferConverter bc = new BufferConverter(12);
        bc.putU16(search_width);
        bc.putU16(view_angle);
        bc.putU16(upper_bound);
        bc.putU16(lower_bound);
        bc.putU16(point_weight);
        bc.putU16(damping_factor);
        return bc.buffer();
    }
}
