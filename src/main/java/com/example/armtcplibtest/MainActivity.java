/*
 * Loads native tcplib at class load; getIotSession runs in native code.
 */
package com.example.armtcplibtest;

public class MainActivity {

    public MainActivity() {
    }

    public native String getIotSession(String str, String str2);

    static {
        System.loadLibrary("tcplib");
    }
}
