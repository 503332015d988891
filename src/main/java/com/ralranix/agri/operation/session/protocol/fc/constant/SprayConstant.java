/*
 * Codes for the spray system: operating modes 0 to 6, self-test steps from INIT through four pump
 * checks to COMPLETED, calibration data statuses, light colours 1 to 7 and a second calibration
 * status set.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface SprayConstant {
    interface SpraySystemMode {
        int STOP = 0x00;
        int MODE1_MANUAL = 0x01;
        int MODE2_AUTO = 0x02;
        int MODE3_TASK = 0x03;
        int MODE4_TRACK = 0x04;
        int MODE5_SELF_TEST = 0x05;
        int MODE6_CALIBRATION = 0x06;
    }

    interface SprayTestStatus {
        int INIT = 0x00;
        int CHECK_ATOMIZERS = 0x01;
        int CHECK_PUMP_1 = 0x02;
        int CHECK_PUMP_2 = 0x03;
        int CHECK_PUMP_3 = 0x04;
        int CHECK_PUMP_4 = 0x05;
        int COMPLETED = 0x06;
    }

    /**
     * Negative statuses are errors and 0 to 3 track progress; -3 is declared last but belongs with
     * the other errors.
     */
    interface SprayCalibrationData {
        int STATUS_ERROR_FLOWMETER = -2;
        int STATUS_ERROR_NO_FLOW = -1;
        int STATUS_INIT = 0;
        int STATUS_RUNNING = 1;
        int STATUS_COMPLETED = 2;
        int STATUS_SAVED = 3;
        int STATUS_ERROR_PUMP = -3;
    }

    interface SprayLightConfig {
        int COLOR_RED = 0x01;
        int COLOR_GREEN = 0x02;
        int COLOR_BLUE = 0x03;
        int COLOR_YELLOW = 0x04;
        int COLOR_PURPLE = 0x05;
        int COLOR_CYAN_BLUE = 0x06;
        int COLOR_WHITE = 0x07;
    }

    interface SprayCalibrationStatus {
        int READY = 0x00;
        int PREPARE = 0x01;
        int CALIBRATING = 0x02;
        int FINISHED_COMPUTE = 0x03;
        int FINISHED_SAVING = 0x04;
        int SUCCESS = 0x05;

        /**
         * Failure codes are negative, so any status below zero in this set marks a failure.
         */
        int FAIL_LACK_OF_CAPACITY = -0x01;
        int FAIL_FLOWMETER_EXCEPTION = -0x02;
        int FAIL_PUMP_EXCEPTION = -0x03;

        /**
         * INIT and FAILURE_1 to FAILURE_3 repeat the values of READY and the three FAIL_
         * constants, so either name compares equal.
         */
        int INIT = 0;
        int FAILURE_1 = -1;
        int FAILURE_2 = -2;
        int FAILURE_3 = -3;
    }
}
