/*
 * Integer task-status codes as plain int constants. Values run from 0 to 9, skip 10, and continue
 * from 11 to 14 for the numbered FAULT codes, which are distinct from FAULT at 6.
 */
package com.ralranix.geomatics.survey.model.constant;

public class TaskStatus {
    public final static int UN_DEFINE = 0;
    public final static int UN_RUN = 1;
    public final static int RUNNING = 2;
    public final static int STOPPED = 3;
    public final static int PAUSED = 4;
    public final static int DONE = 5;
    public final static int FAULT = 6;
    public final static int RTH = 7;
    public final static int RTB = 8;
    public final static int DELAY = 9;
    public final static int FAULT1 = 11;
    public final static int FAULT2 = 12;
    public final static int FAULT3 = 13;
    public final static int FAULT4 = 14;
}
