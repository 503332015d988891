/*
 * Gson target for the RTCM response: device id, station id and a string map of RTCM entries. If
 * its key is absent, rtcm stays null.
 */
package com.ralranix.geomatics.survey.component.more.gnss.cors.repo.model;

import java.util.HashMap;

public class RTCMData {
    public String dev_id;
    public long station_id;
    public HashMap<String,String> rtcm;

    @Override
    public String toString() {
        return "{" +
                "dev_id='" + dev_id + '\'' +
                ", station_id=" + station_id +
                ", rtcm=" + rtcm +
                '}';
    }
}
