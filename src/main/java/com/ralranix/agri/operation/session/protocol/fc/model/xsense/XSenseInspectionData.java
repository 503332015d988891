/*
 * Carries an epipolar test exchange: getBuffer packs the two private request fields into an 8-byte
 * frame, and setBuffer fills the three public result fields from the reply. Request and reply use
 * different fields, and the byte layout mirrors CalibrationData.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class XSenseInspectionData implements BufferSerializable, BufferDeserializable {


    /*
     * Field
     */
    private int need_test_epipolar;          /* 是否测试极线 */
    private int test_accuracy;               /* 极线测试精度 */

    public int test_result;                /* 极线自检结果*/
    public int image_num;                  /* 需要被测试的图像数目 */
    public int un_epipolar_probability;  /* 极线测试结果 */


    /*
     * Getter & Setter
     */
    public int getNeed_test_epipolar() {
        return need_test_epipolar;
    }

    public XSenseInspectionData setNeed_test_epipolar(final int need_test_epipolar) {
        this.need_test_epipolar = need_test_epipolar;
        return this;
    }

    public int getTest_accuracy() {
        return test_accuracy;
    }

    public XSenseInspectionData setTest_accuracy(final int test_accuracy) {
        this.test_accuracy = test_accuracy;
        return this;
    }

    /*
     * Override Method
     */
    @Override
    public byte[] getBuffer() {
        final BufferConverter bc = new BufferConverter(8);
        bc.putU8(need_test_epipolar);
        // A gap byte after the flag places test_accuracy at offset 2; four of the eight bytes are
        // written.
        bc.offset(1);
        bc.putU16(test_accuracy);
        return bc.buffer();
    }

    @Override
    public void setBuffer(byte[] src) {
        if (null == src) return;
        if (src.length < 8) return;

        final BufferConverter bc = new BufferConverter(src);
        // Reads byte 0, byte 1, then a 16-bit value at offset 2; a null or sub-8-byte reply
        // returns early and keeps the earlier results.
        test_result = bc.getU8();
        image_num = bc.getU8();
        un_epipolar_probability = bc.getU16();

    }


}
