/*
 * Fetches the whitelist for one access id on the task's background thread and replaces that id's
 * stored entries with the fetched ones. It publishes no progress; the returned list goes to the
 * success action.
 */
package com.ralranix.nofly.util

import android.content.Context
import com.ralranix.nofly.NoFlyException
import com.ralranix.nofly.NoFlyManager
import com.ralranix.nofly.R
import com.ralranix.nofly.api.NoFlyAPI
import com.ralranix.nofly.model.NoFlyWhite
import java.net.UnknownHostException

/**
 * Download whitelist from server and insert it into the database.
 */
class WhitelistDownloader(
    private val context: Context,
    private val manager: NoFlyManager,
    private val accessId: String
) : ProgressTask<Unit, List<NoFlyWhite>>() {

    override fun onTaskRun(): List<NoFlyWhite> {
        val response = manager.api.getWhiteList(NoFlyAPI.getSecret(), accessId).execute()
        // A null body, as on an unsuccessful response, returns an empty list and leaves the stored
        // entries alone.
        val result: List<NoFlyWhite> = response.body()?.data ?: return emptyList()

        try {
            if (manager.database.isOpened) {
                // Deleting this id's rows first drops entries the server no longer lists before
                // the new ones are inserted.
                manager.database.whitelistDao.delete(accessId)
                manager.database.whitelistDao.insertOrReplace(result)
            } else {
                throw NoFlyException(10001, context.getString(R.string.nofly_error_10001))
            }
        } catch (ex: UnknownHostException) {
            throw NoFlyException(20001, context.getString(R.string.nofly_error_20001), ex)
        }

        return result
    }

}
