/*
 * Holds WeChat identifiers, of which APP_ID is read by both entry activities when they create
 * their API instance.
 */
package com.ralranix.geomatics.geosurvey.shell.wxapi;

public class WXConstants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";  //商户号
    public static final String MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";

}
