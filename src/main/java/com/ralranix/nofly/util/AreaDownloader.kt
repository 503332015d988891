/*
 * Downloads no-fly areas page by page on the task's background thread, publishing progress after
 * each page. It replaces the stored areas only when a complete, newer set arrives. The record
 * count and version come from the latest page received. An unknown host, an HTTP failure, an empty
 * body or a timeout each becomes a NoFlyException with its own code, which ProgressTask routes to
 * the error action.
 */
package com.ralranix.nofly.util

import android.content.Context
import com.ralranix.nofly.NoFlyException
import com.ralranix.nofly.NoFlyManager
import com.ralranix.nofly.R
import com.ralranix.nofly.api.NoFlyAPI
import com.ralranix.nofly.model.NoFlyArea
import com.ralranix.nofly.model.NoFlyPagingResult
import java.net.UnknownHostException

/**
 * A background task to download NoFly areas from server.
 *
 * @property currentVersion version of the local areas; they are replaced only when the server returns a newer version.
 */
class AreaDownloader(
    private val context: Context,
    private val manager: NoFlyManager,
    private val currentVersion: Long
) : ProgressTask<AreaDownloader.Progress, List<NoFlyArea>>() {

    /**
     * A simple progress class wrapper.
     */
    class Progress(var current: Int, var total: Int) {
        /**
         * A zero total gives 0.0 instead of dividing by zero; 40 of 95 gives about 42.1.
         */
        val percent: Double
            get() = if (total == 0) 0.0 else current * 100.0 / total
    }

    override fun onTaskRun(): List<NoFlyArea> {
        // The deadline is 15 seconds from the start and is checked only after each page, so a slow
        // page fetched past it still fails with 20004.
        val expiredTime = System.currentTimeMillis() + 15000
        val secret = NoFlyAPI.getSecret()
        val allAreas: MutableList<NoFlyArea> = mutableListOf()
        var remoteVersion: Long = 0
        var count = 0
        var total = 0

        try {
            var page = 1
            var pageCount: Int

            do {
                val response = manager.api.getNoFlyAreasByPaging(page, 40, secret, currentVersion.toString()).execute()

                if (!response.isSuccessful)
                    throw NoFlyException(20002, context.getString(R.string.nofly_error_20002, response.code()))

                val result = response.body() ?: throw NoFlyException(20003, context.getString(R.string.nofly_error_20003))
                // A missing data block or page list ends the loop early; count then usually falls
                // short of total, so nothing is stored.
                val data = result.data ?: break
                val areas = data.data ?: break

                allAreas += areas
                count += areas.size
                pageCount = data.pageCount
                total = data.recordCount
                remoteVersion = data.version

                page += 1

                if (System.currentTimeMillis() > expiredTime)
                    throw NoFlyException(20004, context.getString(R.string.nofly_error_20004))

                publishProgress(Progress(count, total))
            } while (page <= pageCount && count < total)
        } catch (ex: UnknownHostException) {
            throw NoFlyException(20001, context.getString(R.string.nofly_error_20001), ex)
        }

        // Stores only a complete, newer set: for example, 95 of 95 records with remote version 7
        // over local 5. Older or partial sets leave the database untouched.
        if (total > 0 && count == total && remoteVersion > currentVersion) {
            allAreas.forEach {
                it.version = remoteVersion
            }

            if (manager.database.isOpened) {
                manager.database.areaDao.deleteAll()
                manager.database.areaDao.insertOrReplace(allAreas)
            } else {
                throw NoFlyException(10001, context.getString(R.string.nofly_error_10001))
            }
        }

        // The list is returned even when it was not stored, including partial lists.
        return allAreas
    }

}
