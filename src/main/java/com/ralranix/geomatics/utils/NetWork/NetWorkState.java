/*
 * Connection kinds posted to receivers; GPRS covers every non-Wi-Fi connection.
 */
package com.ralranix.geomatics.utils.NetWork;

/**
 * 网络变化状态枚举
 */
public enum NetWorkState {
    WIFI, GPRS, NONE
}
