/*
 * Stores typed profile values as text in a key-value table of the current PrivateDB, with each row
 * addressed by objectName, objectId and key. Numbers and booleans are written with toString and
 * read back by parsing the stored text, while objects go through Gson JSON by way of putString and
 * getString. Every call reaches the database through PrivateDB.getDatabase, so PrivateDB.init must
 * have run first or an exception is thrown.
 */
package com.ralranix.geomatics.repository.database

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.ProfileEntity

object ProfileUtil {

    /**
     * Returns false when Gson cannot write the object; otherwise the JSON text is saved and the
     * result follows the same rule as putString.
     */
    fun putObject(objectName: String, objectId: String, key: String, `object`: Any): Boolean {
        val gson = Gson()
        return try {
            gson.toJson(`object`)?.let { json ->
                putString(objectName, objectId, key, json)
            } ?: run { false }
        } catch (e: JsonIOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Gives null when no row exists or when the stored text is not valid JSON for classOfT.
     */
    fun <T> getObject(objectName: String, objectId: String, key: String, classOfT: Class<T>): T? {
        return getString(objectName, objectId, key)?.let {
            try {
                Gson().fromJson(it, classOfT)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * The default is used only when the query finds no row or the row's value is null.
     */
    fun getString(
        objectName: String,
        objectId: String,
        key: String,
        defaultValue: String? = null
    ): String? {
        return PrivateDB.getDatabase().profileDao().query(objectName, objectId, key)?.value
            ?: defaultValue
    }

    fun getLong(objectName: String, objectId: String, key: String, defaultValue: Long = -1): Long {
        return PrivateDB.getDatabase().profileDao().query(objectName, objectId, key)?.value?.toLong()
                ?: defaultValue
    }

    fun getInt(objectName: String, objectId: String, key: String, defaultValue: Int = -1): Int {
        return PrivateDB.getDatabase().profileDao().query(objectName, objectId, key)?.value?.toInt()
                ?: defaultValue
    }

    fun getBoolean(
            objectName: String,
            objectId: String,
            key: String,
            defaultValue: Boolean = false
    ): Boolean {
        // Kotlin's toBoolean gives true only for the text true in any letter case, so any other
        // stored text reads as false rather than as the default.
        return PrivateDB.getDatabase().profileDao().query(objectName, objectId, key)?.value?.toBoolean()
                ?: defaultValue
    }

    /**
     * Success is judged by the DAO result being greater than -1; putLong, putInt and putBoolean
     * follow the same rule.
     */
    fun putString(objectName: String, objectId: String, key: String, value: String): Boolean {
        return PrivateDB.getDatabase().profileDao().insertOrReplace(ProfileEntity(objectName, objectId, key, value)) > -1
    }

    fun putLong(objectName: String, objectId: String, key: String, value: Long): Boolean {
        return PrivateDB.getDatabase().profileDao().insertOrReplace(ProfileEntity(objectName, objectId, key, value.toString())) > -1
    }

    fun putInt(objectName: String, objectId: String, key: String, value: Int): Boolean {
        return PrivateDB.getDatabase().profileDao().insertOrReplace(ProfileEntity(objectName, objectId, key, value.toString())) > -1
    }

    fun putBoolean(objectName: String, objectId: String, key: String, value: Boolean): Boolean {
        return PrivateDB.getDatabase().profileDao().insertOrReplace(ProfileEntity(objectName, objectId, key, value.toString())) > -1
    }

    fun removeObject(objectName: String, objectId: String, key: String): Boolean {
        return PrivateDB.getDatabase().profileDao().delete(objectName, objectId, key) > -1
    }

}
