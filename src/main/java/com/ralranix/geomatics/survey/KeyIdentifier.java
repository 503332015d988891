/*
 * Decides whether a key code is the dialog-closing key on the running device, chosen by an exact
 * match on Build.MODEL.
 */
package com.ralranix.geomatics.survey;

import android.os.Build;

public class KeyIdentifier {
    private static final String MODEL_A2 = "A2";
    private static final String MODEL_A2_CE = "A2-CE";
    private static final String MODEL_A2_MTK = "A2-MTK";

    /**
     * Devices of any other model always get false. A2 and A2-CE share one code, and A2-MTK uses
     * another.
     */
    public static Boolean ifCustomKey(int keyCode) {

        if (android.os.Build.MODEL.equals(MODEL_A2_MTK)) {
            if (keyCode == 80) {
                return true;
            }
        }

        if (android.os.Build.MODEL.equals(MODEL_A2_CE)) {
            if (keyCode == 227) {
                return true;
            }
        }

        if (android.os.Build.MODEL.equals(MODEL_A2)) {
            if (keyCode == 227) {
                return true;
            }
        }
        return false;
    }
}
