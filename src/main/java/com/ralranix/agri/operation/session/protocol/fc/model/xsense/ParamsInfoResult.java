/*
 * Reads back six search and weighting parameters as consecutive 16-bit values, in the same order
 * SetParamsInfoData writes them.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class ParamsInfoResult implements BufferDeserializable {


    /*
     * Field
     */
    public int search_width;
    public int view_angle;
    public int upper_bound;
    public int lower_bound;
    public int point_weight;
    public int damping_factor;


    /*
     * Override Method
     */
    @Override
    public void setBuffer(byte[] src) {
        if (null == src) return;
        // Six 16-bit values need exactly 12 bytes; a null or shorter payload is skipped and leaves
        // every field unchanged.
        if (src.length < 12) return;

        final BufferConverter bc = new BufferConverter(src);
        search_width = bc.getU16();
        view_angle = bc.getU16();
        upper_bound = bc.getU16();
        lower_bound = bc.getU16();
        point_weight = bc.getU16();
        damping_factor = bc.getU16();

    }

}
