/*
 * Response of CloudApi.pay, whose jsApi object holds payment parameters such as appId, prepayId,
 * timeStamp and paySign, all kept as strings.
 */
package com.ralranix.member.net.data

import com.google.gson.annotations.SerializedName

class PayInfo {
    /**
     * jsApi : {"appId":"11111","nonceStr":"22222","package":"44444","prepayId":"55555","signType":"66666","timeStamp":"77777","paySign":"99999"}
     */

    var jsApi: JsApiBean? = null

    class JsApiBean {
        /**
         * appId : 11111
         * nonceStr : 22222
         * package : 44444
         * signType : 66666
         * prepayId : 55555
         * timeStamp : 77777
         * paySign : 99999
         */

        var appId: String? = null
        var mchId: String? = null
        var nonceStr: String? = null
        @SerializedName("package")
        var packageX: String? = null
        var signType: String? = null
        var prepayId: String? = null
        var timeStamp: String? = null
        var paySign: String? = null

        /**
         * Lists every field except mchId, each in single quotes; a null field prints as null.
         */
        override fun toString(): String {
            return "JsApiBean{" +
                    "appId='" + appId + '\'' +
                    ", nonceStr='" + nonceStr + '\'' +
                    ", packageX='" + packageX + '\'' +
                    ", signType='" + signType + '\'' +
                    ", prepayId='" + prepayId + '\'' +
                    ", timeStamp='" + timeStamp + '\'' +
                    ", paySign='" + paySign + '\'' +
                    '}'
        }
    }
}
