/*
 * Gson-mappable shape of a JSON reply: a message, an integer status, and a data object holding a
 * device id, a station id and an rtcm object of five strings. The getters and setters do no
 * checks. A key missing from the JSON leaves its field null, or 0 for the ints.
 */
package com.xa.kit.widget.xrtk.cors.model;

import com.google.gson.annotations.SerializedName;

public class XRTCMModel {

    private String message;
    private int status;
    private DataEntity data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Declared static, like RtcmEntity, so Gson can build it without an XRTCMModel instance.
     * dev_id and station_id match their JSON keys by field name.
     */
    public static class DataEntity {
        private String dev_id;
        private int station_id;

        public String getDev_id() {
            return dev_id;
        }

        public void setDev_id(String dev_id) {
            this.dev_id = dev_id;
        }

        public int getStation_id() {
            return station_id;
        }

        public void setStation_id(int station_id) {
            this.station_id = station_id;
        }

        public RtcmEntity getRtcm() {
            return rtcm;
        }

        public void setRtcm(RtcmEntity rtcm) {
            this.rtcm = rtcm;
        }

        /**
         * Gson fills this from the "rtcm" key; its place after the accessors does not matter.
         */
        private RtcmEntity rtcm;

        public static class RtcmEntity {

            /**
             * The JSON keys are numeric and cannot be Java identifiers, so SerializedName binds
             * each field to its key, for example "1033" to value1033.
             */
            @SerializedName("1033")
            private String value1033;
            @SerializedName("1084")
            private String value1084;
            @SerializedName("1124")
            private String value1124;
            @SerializedName("1006")
            private String value1006;
            @SerializedName("1074")
            private String value1074;

            public String getValue1033() {
                return value1033;
            }

            public void setValue1033(String value1033) {
                this.value1033 = value1033;
            }

            public String getValue1084() {
                return value1084;
            }

            public void setValue1084(String value1084) {
                this.value1084 = value1084;
            }

            public String getValue1124() {
                return value1124;
            }

            public void setValue1124(String value1124) {
                this.value1124 = value1124;
            }

            public String getValue1006() {
                return value1006;
            }

            public void setValue1006(String value1006) {
                this.value1006 = value1006;
            }

            public String getValue1074() {
                return value1074;
            }

            public void setValue1074(String value1074) {
                this.value1074 = value1074;
            }
        }
    }
}
