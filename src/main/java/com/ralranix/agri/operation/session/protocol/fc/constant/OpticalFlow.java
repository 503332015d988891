/*
 * Codes for an optical-flow unit. LED on is 0 and off is 1. States run from OK at 1 through seven
 * error codes, 2 to 8.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public class OpticalFlow {
    public static final int LED_ON = 0;
    public static final int LED_OFF = 1;

    public static final int STATE_OK = 1;
    public static final int STATE_ERROR_ID = 2;
    public static final int STATE_ERROR_REG1_ = 3;
    public static final int STATE_ERROR_REG2 = 4;
    public static final int STATE_ERROR_DATA = 5;
    public static final int STATE_ERROR_SQUAL = 6;
    public static final int STATE_ERROR_HEIGHT = 7;
    public static final int STATE_ERROR_COMMUNICATION = 8;
}
