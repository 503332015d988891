/*
 * Wraps under jsApi the parameters a payment client needs: app and merchant ids, nonce, package,
 * sign type, prepay id, timestamp and signature, all as strings.
 */
package com.ralranix.geomatics.cloud.model.member;

import com.google.gson.annotations.SerializedName;

public class PayInfo {
    public JsApiBean jsApi;

    public static class JsApiBean {
        public String appId;
        public String nonceStr;
        public String mchId;
        @SerializedName("package")
        public String packageX;
        public String signType;
        public String prepayId;
        public String timeStamp;
        public String paySign;
        @Override public String toString() {
            return "JsApiBean{" +
                    "appId='" + appId + '\'' +
                    ", nonceStr='" + nonceStr + '\'' +
                    ", packageX='" + packageX + '\'' +
                    ", signType='" + signType + '\'' +
                    ", prepayId='" + prepayId + '\'' +
                    ", timeStamp='" + timeStamp + '\'' +
                    ", paySign='" + paySign + '\'' +
                    '}';
        }
    }

}
