/*
 * Integer flight-status codes from 0 to 12 as plain int constants, with no gaps; code 0 is named
 * RC, not NONE as in FixMode and FlightMode.
 */
package com.ralranix.geomatics.survey.model.constant;

public class FlightStatus {
    public final static int RC = 0;
    public final static int STOP = 1;
    public final static int IDLE = 2;
    public final static int TAKEOFF = 3;
    public final static int LAND = 4;
    public final static int CLIMB_DOWN = 5;
    public final static int CLIMB_UP = 6;
    public final static int TURN = 7;
    public final static int ROUTE = 8;
    public final static int HOVER = 9;
    public final static int SPIRAL = 10;
    public final static int TRACK_IN = 11;
    public final static int TRACK_OUT = 12;
}
