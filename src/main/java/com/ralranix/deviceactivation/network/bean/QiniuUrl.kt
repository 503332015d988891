/*
 * Carries four immutable strings (thumb_url, uid, uri and url) that are compared by value.
 */
package com.ralranix.deviceactivation.network.bean

data class QiniuUrl(val thumb_url:String, val uid: String, val uri:String, val url:String)
