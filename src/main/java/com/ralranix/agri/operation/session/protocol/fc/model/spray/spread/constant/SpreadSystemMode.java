/*
 * Lists the numeric spreader modes 0, 1, 3 and 6, which match the Mode1, Mode3 and Mode6 control
 * data classes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.spread.constant;

public class SpreadSystemMode {
    public final static int STOP = 0;
    public final static int MODE1_MANUAL = 0x01;
    public final static int MODE3_TASK = 0x03;
    public final static int MODE6_CALIBRATION = 0x06;
}
