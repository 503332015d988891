/*
 * Integer identifiers for module types, kept as plain int constants rather than an enum.
 */
package com.ralranix.geomatics.survey.model.constant;

public class ModuleType {

    public static final int FC = 1;
    public static final int AHRS = 2;
    public static final int GPS = 3;
    public static final int OSD = 4;
    public static final int XLINK = 5;
    public static final int OA = 6;
    public static final int XFDT = 7;
    public static final int REV2 = 8;
    public static final int REV3 = 9;
    public static final int SPRAY = 10;
    public static final int SONAR = 11;
    public static final int BATTERY = 12;
    public static final int TOF = 13;
    public static final int CAMERA = 14;
    public static final int DEBUGGER = 15;
    public static final int P20LED = 16;
    public static final int NFC = 17;
    public static final int HUB = 18;
    public static final int ESC1 = 19;
    public static final int ESC2 = 20;
    public static final int XSENSE = 21;
    public static final int FLOW = 22;
    public static final int RADAR = 23;
    /**
     * Codes run from 1 to 23 without gaps, then jump to 31 for KEY; 0 and 24 to 30 match no
     * constant here, so a range check over 1 to 23 leaves KEY out.
     */
    public static final int KEY = 31;
}
