/*
 * Light mode codes: off 0, on 1, automatic 2.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface OtherConstant {
    interface LightModeConfig {
        int OFF = 0x00;
        int ON = 0x01;
        int AUTO = 0x02;
    }
}
