package com.ralranix.geomatics.survey

import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.geomatics.repository.database.data.DataManagerDatabase
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.utils.sp.SettingHelper
import org.osmdroid.config.Configuration
import java.io.File

class SurveyIniter {

    companion object {
        /**
         * Order matters: settings and both databases are opened with the current user's guid
         * before the upload queue starts.
         */
        fun init() {
            val userInfo = AccountManager.getInstance().user
            SettingHelper.init(KitUtil.getApp(), userInfo.guid)
            PrivateDB.init(KitUtil.getApp(), userInfo.guid, "")
            DataManagerDatabase.init(KitUtil.getApp(), userInfo.guid)
            TaskQueueManager.getInstance().start()
            initOsmdroid()
        }

        fun initOsmdroid() {
            // If external storage is unavailable the path falls back to the string "null" plus the
            // OSM folder.
            val cacheDir = File(Res.getContext().getExternalFilesDir("")?.absolutePath + File.separator + "OSM")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            // osmdroid stores its tile cache under this directory.
            Configuration.getInstance().osmdroidBasePath = cacheDir
        }

    }
}
