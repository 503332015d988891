/*
 * Wraps one key string in a data class, so equality compares only that value.
 */
package com.ralranix.deviceactivation.network.bean

data class QiniuKey(val key:String)
