/*
 * Immutable holder pairing a Long tile size with a user guid.
 */
package com.ralranix.member.bean

class CloudStorageInfo(val tileSize: Long, val userGuid: String)
