/*
 * RTK source options, where ALL (3) equals NET (1) OR RF (2).
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface GpsConstant {

    interface RTKConfig {
        int NONE = 0x00;
        int NET = 0x01;
        int RF = 0x02;
        int ALL = 0x03;
    }
}
