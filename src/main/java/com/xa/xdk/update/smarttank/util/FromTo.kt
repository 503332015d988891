/*
 * Codes for the sender and receiver of messages between the phone and each device.
 */
package com.xa.xdk.update.smarttank.util

object FromTo {
    //智檠盒子给手机发信息是112，给手机发给盒子是40；
    const val SMART_BOX=112
    //智能洗枪机给手机发信息是10，给手机发给智能洗枪机是40；
    const val REFILLER=10
    //client
    const val WLAN=40
}
