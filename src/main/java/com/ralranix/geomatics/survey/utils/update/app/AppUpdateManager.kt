/*
 * Checks a remote source for a newer build of this app, downloads the package into the app's
 * external cache folder, checks its MD5 hash and hands the file to the system installer. The check
 * result goes from the checker's callback to one AppUpdateManagerListener. startDownload reports
 * through its own AppDownloadListener. The companion helpers connect these steps for a
 * FragmentActivity: of builds a manager, shows a yes/no dialog when an update exists, checks on
 * resume and cancels on pause. downloadApk shows a progress dialog, and the update info is kept as
 * JSON in a private file.
 */
package com.ralranix.geomatics.survey.utils.update.app

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.blankj.utilcode.util.AppUtils
import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.xa.xdk.common.Res
import com.xa.xdk.update.SimpleFileDownloader
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.update.app.model.AppUpdateInfo
import com.ralranix.geomatics.utils.LogUtils
import java.io.File
import java.io.IOException

class AppUpdateManager(
    val packageName: String,
    val appKey: String,
    var token: String = ""
) {

    /**
     * The checker receives the token once, when the manager is built, so later assignments to
     * token do not reach it.
     */
    private val checker: IAppUpdateChecker = AppUpdateChecker(packageName, appKey, token)
    private var listener: AppUpdateManagerListener? = null
    /**
     * Returns this so the call can be chained after construction; a second call replaces the first
     * listener.
     */
    fun setAppUpdateManagerListener(listener: AppUpdateManagerListener): AppUpdateManager {
        this.listener = listener
        return this
    }

    /**
     * Results are passed on only if a listener is set; errors are printed and no listener method
     * is called for them.
     */
    fun checkUpdate(versionCode: Int) {
        checker.checkUpdate(versionCode, object : IAppUpdateChecker.Callback {
            override fun onUpdateAvailable(info: AppUpdateInfo) {
                listener?.onUpdateAvailable(info)
            }

            override fun onNoUpdateAvailable() {
                listener?.onNoUpdateAvailable()
            }

            override fun onCheckUpdateError(e: Throwable) {
                e.printStackTrace()
            }

        })
    }


    /**
     * Reads the installed versionCode of the given context's package and compares with that.
     */
    fun checkUpdate(context: Context) {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        checkUpdate(packageInfo.versionCode)
    }


    fun cancelCheckUpdate() {
        checker.cancelCheckUpdate()
    }

    /**
     * Builds the path as cacheDir plus the server-supplied fileName, then downloads, reports
     * progress and checks the hash before reporting completion.
     */
    fun startDownload(updateInfo: AppUpdateInfo, listener: AppDownloadListener) {
        val cacheDir = "${Res.context.getExternalFilesDir("")?.absolutePath}/xag/cache"
        val outputFile =
            "$cacheDir/${updateInfo.fileName}"
        // Rejects any fileName whose canonical path leaves cacheDir, for example "../x.apk". The
        // trailing separator also rejects a name that resolves to cacheDir itself.
        if (!File(outputFile).canonicalPath.startsWith(File(cacheDir).canonicalPath + File.separator)) {
            listener.onDownloadError(IllegalArgumentException("Invalid file name: ${updateInfo.fileName}"))
            return
        }
        Log.d("downloader", "outputFile: $outputFile")
        FileDownloader.getImpl().create(updateInfo.downloadlink).setPath(outputFile)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                // The two KB conversions cancel out. For example, 512000 of 1024000 bytes gives
                // 500.0 / 1000.0 KB, which is reported as 50.0 percent.
                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    val soFarBytesKb = soFarBytes * 1.0 / 1024
                    val totalBytesKb = totalBytes * 1.0 / 1024
                    // totalBytes is zero or negative when the size is not known, so no percentage
                    // is sent then.
                    if (totalBytesKb > 0)
                        listener.onDownloadProgress((soFarBytesKb * 100) / totalBytesKb)
                }

                override fun completed(task: BaseDownloadTask?) {
                    val file = File(task?.targetFilePath)
                    // Completion is reported only if the file's MD5 matches fileHash; a mismatch
                    // becomes an IOException through onDownloadError.
                    if (SimpleFileDownloader.MD5FileVerify(updateInfo.fileHash).onCheckFile(file)) {
                        listener.onDownloadCompleted(file)
                    } else {
                        listener.onDownloadError(IOException("file integrity check failure"))
                    }
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                }

                // A null Throwable is dropped, so the caller gets no callback in that case.
                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    e?.let { listener.onDownloadError(it) }
                }

                override fun warn(task: BaseDownloadTask?) {
                }
            }).start()

    }


    /**
     * Acts on the library's shared FileDownloader instance rather than on one task of this
     * manager.
     */
    fun cancelDownload() {
        FileDownloader.getImpl().clearAllTaskData()
    }

    interface AppUpdateManagerListener {
        fun onUpdateAvailable(info: AppUpdateInfo)
        fun onNoUpdateAvailable()
    }

    interface AppDownloadListener {
        fun onDownloadProgress(percent: Double)
        fun onDownloadCompleted(downloadedFile: File)
        fun onDownloadError(e: Throwable)
    }

    companion object {

        /**
         * Returns null if the file is missing or its JSON cannot be parsed. The reader is not
         * closed here.
         */
        fun localAppUpdateInfoFromLocal(context: Context): AppUpdateInfo? {
            try {
                val reader = context.openFileInput("app_update_info.inf").reader()
                val text = reader.readText()
                return Gson().fromJson(text, AppUpdateInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        fun saveAppUpdateInfo(context: Context, info: AppUpdateInfo) {
            try {
                // Mode 0 is Context.MODE_PRIVATE, so each save replaces the previous content.
                val writer = context.openFileOutput("app_update_info.inf", 0).writer()
                writer.use {
                    it.write(Gson().toJson(info))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun downloadApk(
            fragmentManager: FragmentManager,
            manager: AppUpdateManager,
            info: AppUpdateInfo
        ) {
            // The dialog is shown before the download starts, and every outcome path dismisses it.
            val dialog = Dialogs.loading(Res.getString(R.string.app_update_downloading))
                .show(fragmentManager)
            manager.startDownload(info, object : AppUpdateManager.AppDownloadListener {
                override fun onDownloadProgress(percent: Double) {
                    LogUtils.d("downloading progress:$percent")
                    dialog.setMessage(Res.getString(R.string.app_update_progress, percent.toInt()))
                }

                // The file is installed only if it still exists when completion arrives.
                override fun onDownloadCompleted(downloadedFile: File) {
                    dialog.dismiss()
                    if (downloadedFile.exists()) {
                        AppUtils.installApp(downloadedFile)
                    }
                }

                override fun onDownloadError(e: Throwable) {
                    e.printStackTrace()
                    dialog.dismiss()
                    Dialogs.errorOK("APP下载失败").show(fragmentManager)
                }

            })
        }

        /**
         * If appKeyString is null, the key comes from the XA_GEO_APP_KEY manifest meta-data,
         * falling back to an empty string.
         */
        fun of(
            activity: FragmentActivity,
            token: String,
            appKeyString: String? = null
        ): AppUpdateManager {
            val packageInfo = activity.packageManager.getPackageInfo(
                activity.packageName,
                0
            )

            val appKey =
                appKeyString
                    ?: (activity.packageManager.getApplicationInfo(
                        activity.packageName,
                        PackageManager.GET_META_DATA
                    ).metaData.getString("XA_GEO_APP_KEY", "")
                        ?: "")

            val manager = AppUpdateManager(packageInfo.packageName, appKey, token)
            Log.d(AppUpdateManager::class.java.simpleName, "      appKey: ${appKey}")


            // Wires the listener so that an available update is saved and offered to the user. No
            // update leads to no action.
            manager.setAppUpdateManagerListener(object :
                AppUpdateManagerListener {
                override fun onUpdateAvailable(info: AppUpdateInfo) {
                    // Saved before the dialog so the info stays readable through
                    // localAppUpdateInfoFromLocal even if the user declines.
                    saveAppUpdateInfo(activity, info)
                    // The checker callback can arrive off the main thread, and showing a dialog
                    // needs the UI thread.
                    activity.runOnUiThread {
                        val supportFragmentManager = activity.supportFragmentManager
                        val dlg = YesNoDialog().setTitle(R.string.app_update_title)
                            .setAutoAdjustTextAlign(false)
                            .setMessageGravity(Gravity.LEFT)
                            .setMessage(
                                Res.getString(
                                    com.xa.xdk.R.string.app_update_version_desc,
                                    info.versionName
                                )
                                        + "\r\n"
                                        + info.updateNotes
                            ).setOnYesClick {
                                // Reuses the same manager, so the onPause cancellation also stops
                                // this download.
                                downloadApk(supportFragmentManager, manager, info)
                            }.show(supportFragmentManager)

                    }
                }

                override fun onNoUpdateAvailable() {

                }
            })

            // Ties checking to the activity lifecycle: a check on resume, and cancelling both the
            // check and downloads on pause.
            activity.lifecycle.addObserver(object : LifecycleObserver {

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    Log.d("AppUpdateManager", "Check Update")

                    manager.checkUpdate(activity as Context)
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                fun onPause() {
                    Log.d("AppUpdateManager", "Cancel All Task")

                    manager.cancelCheckUpdate()
                    manager.cancelDownload()

                    // After the first pause the observer removes itself, so later resumes of this
                    // activity no longer start a check.
                    activity.lifecycle.removeObserver(this)
                }
            })
            return manager
        }
    }
}
