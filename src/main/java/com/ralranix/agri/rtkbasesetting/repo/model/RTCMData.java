/*
 * Plain data holder pairing a device id and station id with a string-to-string rtcm map; toString
 * prints all three.
 */
package com.ralranix.agri.rtkbasesetting.repo.model;

import java.util.HashMap;

public class RTCMData {
    public String dev_id;
    public long station_id;
    public HashMap<String, String> rtcm;

    @Override
    public String toString() {
        return "{" +
                "dev_id='" + dev_id + '\'' +
                ", station_id=" + station_id +
                ", rtcm=" + rtcm +
                '}';
    }
}
