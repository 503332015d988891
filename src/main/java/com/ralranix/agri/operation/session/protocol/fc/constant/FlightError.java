/*
 * Integer codes for flight error states, numbered consecutively from 0x01 to 0x0E. OK is 0x01
 * rather than 0, so a zero value matches no constant here.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public class FlightError {
    /**
     * Every code from 0x02 up names a distinct failure.
     */
    public static final int OK = 0x01;
    public static final int HEAD_ERR = 0x02;
    public static final int LOWPOWER = 0x03;
    public static final int RTK_POSITION_ERR = 0x04;
    public static final int FLIGHT_OVER_TILT = 0x05;
    public static final int FLIGHT_CRASH = 0x06;
    public static final int MOTOR_ERR = 0x07;
    public static final int USE_FLOW = 0x08;
    public static final int NOGPS_TIMEOUT = 0x09;
    public static final int OBSTACLES = 0x0A;
    public static final int ON_RTK_TIMEOUT = 0x0B;
    public static final int TF_ERR = 0x0C;
    public static final int NO_TIME = 0x0D;
    public static final int ASSISTANT = 0x0E;
}
