/*
 * Declares read-only accessors for a user's ids, names, avatar, team, tokens, timestamps,
 * workspace and an integer state. No accessor is nullable.
 */
package com.ralranix.geomatics.survey.model.interfaces

interface IUser {
    fun getId(): Long
    fun getName(): String
    fun getAvatar(): String
    fun getAvatarSource(): String
    fun getUserName():String
    fun getTeamName():String
    fun getGuid():String
    fun getTeamId():Long
    fun getTeamGuid():String
    fun getAccessToken():String
    fun getRefreshToken():String
    fun getExpiredTime():Long
    fun getUpdateTime():Long
    fun getWorkspace():String
    fun getState():Int

}
