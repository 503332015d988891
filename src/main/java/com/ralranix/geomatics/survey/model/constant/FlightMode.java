/*
 * Integer flight-mode codes 0 to 5 as plain int constants, with 0 named NONE.
 */
package com.ralranix.geomatics.survey.model.constant;

public class FlightMode {
    public final static int NONE = 0;
    public final static int STICK = 1;
    public final static int ATTI = 2;
    public final static int GPS = 3;
    public final static int SAFE = 4;
    public final static int ROUTE = 5;
}
