/*
 * Integer fix-mode codes 0 to 6, kept as plain int constants rather than an enum.
 */
package com.ralranix.geomatics.survey.model.constant;

public class FixMode {
    public final static int NONE = 0;
    public final static int UBLOX_1D = 1;
    public final static int UBLOX_2D = 2;
    public final static int UBLOX_3D = 3;
    public final static int SINGLE = 4;
    public final static int FLOAT = 5;
    public final static int RTK = 6;
}
