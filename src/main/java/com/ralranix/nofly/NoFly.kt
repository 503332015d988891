/*
 * Single entry point for the no-fly database: init sets the error message strings and builds one
 * NoFlyManager, and getManager and install throw until that has happened. install loads the
 * bundled area list from a raw JSON resource into the database unless the stored version is
 * already at least NoFlyConfig.FILE_VERSION, and reports every failure as a NoFlyException.
 */
package com.ralranix.nofly

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralranix.nofly.model.NoFlyArea
import com.ralranix.nofly.util.NoFlyErrorMessage

object NoFly {

    private var inited = false

    private var manager: NoFlyManager? = null

    /**
     * Only the first call has any effect; later calls are ignored even with a different
     * databaseFilePath.
     */
    fun init(context: Context, databaseFilePath: String = NoFlyManager.getDefaultDatabaseFilePath(context)) {
        if (!inited) {
            NoFlyErrorMessage.STRING_ERROR_CODE = context.getString(R.string.nofly_error_code)
            NoFlyErrorMessage.STRING_UNKNOWN = context.getString(R.string.nofly_error_unknown)
            manager = NoFlyManager(context, databaseFilePath)
            inited = true
        }
    }

    fun getManager(): NoFlyManager = assertManager()

    fun install(context: Context) {
        try {
            val manager = assertManager()
            if (!manager.database.isOpened) {
                throw NoFlyException(
                    10001,
                    context.getString(R.string.nofly_error_10001)
                )
            }
            val currentVersion: Long = manager.version
            val installVersion: Long = NoFlyConfig.FILE_VERSION
            // A stored version of 0 always leads to an install; with a file version of 5, stored 3
            // installs while stored 5 or 6 returns early.
            if (currentVersion != 0L && currentVersion >= installVersion) {
                Log.d(
                    NoFlyConfig.LOG_TAG,
                    "No need to install, " +
                            "current ver $currentVersion >= install ver $installVersion)"
                )
                return
            }

            val typeToken = object : TypeToken<List<NoFlyArea>>() {}.type
            // The whole JSON file is read into one string before Gson parses it.
            val dataJSON = context.resources.openRawResource(R.raw.nofly_areas)
                .reader().readText()
            val areaList = Gson().fromJson<List<NoFlyArea>>(dataJSON, typeToken)
            if (areaList.isEmpty()) {
                throw NoFlyException(
                    10201,
                    context.getString(R.string.nofly_error_10201)
                )
            }
            val dao = manager.database.areaDao
            dao.insertOrReplace(areaList)
            Log.d(NoFlyConfig.LOG_TAG, "Install ${areaList.size} No-Fly ares, version($installVersion)")
        } catch (e: NoFlyException) {
            throw e
        } catch (e: Exception) {
            throw NoFlyException(
                10200,
                context.getString(R.string.nofly_error_10200),
                e
            )
        }
    }


    /**
     * Separate messages distinguish a missing init call from a manager that is still null after
     * init.
     */
    private fun assertManager(): NoFlyManager {
        if (!inited) {
            throw NoFlyException("Please init() first")
        }
        return manager ?: throw NoFlyException("Manager is null")
    }
}
