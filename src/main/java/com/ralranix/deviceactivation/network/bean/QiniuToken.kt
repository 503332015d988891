/*
 * Wraps a single uptoken string in an immutable data class value.
 */
package com.ralranix.deviceactivation.network.bean

data class QiniuToken(val uptoken:String)
