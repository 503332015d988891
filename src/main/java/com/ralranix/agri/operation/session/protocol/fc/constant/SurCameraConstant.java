/*
 * Power codes for a camera: on is 1 and off is 2. The status interface holds no constants.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface SurCameraConstant {

    interface power {
        int POWER_OFF = 2;
        int POWER_ON = 1;

    }

    interface status {
    }
}
