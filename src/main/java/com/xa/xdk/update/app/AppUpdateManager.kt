/*
 * Finds, announces, downloads and installs a newer build of the running app by pairing an update
 * checker with a file downloader. checkUpdate sends the installed version code to the checker and
 * copies each result into the local AppUpdateInfo model before passing it to the registered
 * listener. startDownload saves the package into a cache folder on external storage, with a
 * verifier built from the expected hash. The companion's of() wires this up for an activity: it
 * stores found update info in private storage, asks the user with a yes/no dialog, and on yes runs
 * downloadApk, which shows progress and installs the file. The listener must be set before a
 * result arrives or the result is dropped, and cancelDownload acts only on the downloader from the
 * latest successful startDownload.
 */
package com.xa.xdk.update.app

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.gson.Gson
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.xa.xdk.common.utils.AppUtils
import com.xa.xdk.update.SimpleFileDownloader
import com.xa.xdk.update.app.model.AppUpdateInfo
import com.ralranix.geomatics.survey.utils.update.app.AppUpdateChecker
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.YesNoDialog

import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter

/**
 * token is read once, when the checker is built, so assigning a new token later does not reach
 * that checker.
 */
class AppUpdateManager(
    val packageName: String,
    val appKey: String,
    var token: String = ""
) {

    /**
     * Only the check outcome arrives here; check errors are printed and never reach this listener.
     */
    interface AppUpdateManagerListener {
        fun onUpdateAvailable(info: AppUpdateInfo)
        fun onNoUpdateAvailable()
    }

    interface AppDownloadListener {
        fun onDownloadProgress(percent: Double)
        fun onDownloadCompleted(downloadedFile: File)
        fun onDownloadError(e: Throwable)
    }

    private val checker = AppUpdateChecker(packageName, appKey, token)
    private var listener: AppUpdateManagerListener? = null
    /**
     * Stays null until a startDownload call gets past the file name check; each later call
     * replaces it.
     */
    private var downloader: SimpleFileDownloader? = null

    /**
     * Replaces any earlier listener and returns this so calls can be chained.
     */
    fun setAppUpdateManagerListener(listener: AppUpdateManagerListener): AppUpdateManager {
        this.listener = listener
        return this
    }


    /**
     * The checker decides whether an update exists; results are converted into this package's
     * model because the checker's callback uses its own AppUpdateInfo type.
     */
    fun checkUpdate(versionCode: Int) {

        checker.checkUpdate(versionCode, object : com.ralranix.geomatics.survey.utils.update.app.IAppUpdateChecker.Callback {
            override fun onUpdateAvailable(info: com.ralranix.geomatics.survey.utils.update.app.model.AppUpdateInfo) {
                // Only these five fields are copied, so any other field of the local model keeps
                // its default.
                listener?.onUpdateAvailable(AppUpdateInfo().also {
                    it.versionCode = info.versionCode; it.versionName = info.versionName; it.downloadlink = info.downloadlink
                    it.fileName = info.fileName; it.fileHash = info.fileHash
                })
            }

            override fun onNoUpdateAvailable() {
                listener?.onNoUpdateAvailable()
            }

            // Neither listener method is called here, so a failed check leaves the caller with no
            // result at all.
            override fun onCheckUpdateError(e: Throwable) {
                e.printStackTrace()
            }

        })
    }

    /**
     * Checks against the version code of the context's own installed package.
     */
    fun checkUpdate(context: Context) {
        val pi = context.packageManager.getPackageInfo(
            context.packageName,
            0
        )
        val versionCode = pi.versionCode

        checkUpdate(versionCode)
    }

    fun cancelCheckUpdate() {
        checker.cancelCheckUpdate()
    }


    fun startDownload(updateInfo: AppUpdateInfo, listener: AppDownloadListener) {


        val sdCard = Environment.getExternalStorageDirectory()
        var path = sdCard.absolutePath

        // The cache folder and target file are built from the same base path so the check below
        // can compare them.
        val cacheDir = File(path + "/xag/cache")
        val outputFile = path + "/xag/cache/" + updateInfo.fileName

        Log.d("downloader", "outputFile: ${outputFile}")

        // Canonical paths resolve "..", so a name such as ../x.apk points outside the cache folder
        // and is rejected before any download starts. The trailing separator also rejects an empty
        // name, which resolves to the cache folder itself, and a sibling folder whose name merely
        // begins with the same text.
        if (!File(outputFile).canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
            listener.onDownloadError(IllegalArgumentException("Invalid file name: ${updateInfo.fileName}"))
            return
        }

        downloader = SimpleFileDownloader.Builder()
            .url(updateInfo.downloadlink)
            .saveTo(File(outputFile))
            .checker(SimpleFileDownloader.MD5FileVerify(updateInfo.fileHash))
            .build()
        // Each downloader callback is logged and passed straight on to the caller's listener.
        downloader?.startDownload(object : SimpleFileDownloader.Callback {
            override fun onProgress(progress: SimpleFileDownloader.Progress) {
                listener.onDownloadProgress(progress.percent)
                Log.d(
                    "downloader",
                    "${progress.percentInt}%, ${progress.downloadedSize} / ${progress.totalSize}"
                )
            }

            override fun onCompleted(downloadedFile: File) {
                Log.d("downloader", "completed")
                listener.onDownloadCompleted(downloadedFile)
            }

            override fun onError(e: Throwable) {
                Log.e("downloader", "error: $e")
                e.printStackTrace()
                listener.onDownloadError(e)
            }


        })
    }

    /**
     * Does nothing when no download has been started.
     */
    fun cancelDownload() {
        downloader?.cancelDownload()
    }

    companion object {
        /**
         * Reads back the JSON written by saveAppUpdateInfo; a missing file, unreadable data or bad
         * JSON is printed and yields null.
         */
        fun localAppUpdateInfoFromLocal(context: Context): AppUpdateInfo? {
            try {
                context.openFileInput("app_update_info.inf").use { `is` ->
                    val json = InputStreamReader(`is`, Charsets.UTF_8).readText()

                    return Gson().fromJson(json, AppUpdateInfo::class.java)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Overwrites any earlier saved info, and write failures are only printed, not reported.
         */
        fun saveAppUpdateInfo(context: Context, info: AppUpdateInfo) {
            try {
                context.openFileOutput("app_update_info.inf", Context.MODE_PRIVATE)
                    .use { `is` ->
                        OutputStreamWriter(`is`, Charsets.UTF_8)
                            .use { writer -> writer.write(Gson().toJson(info)) }
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * appKeyString, when given, takes precedence over the manifest key.
         */
        fun of(
            activity: FragmentActivity,
            token: String,
            appKeyString: String? = null
        ): AppUpdateManager {

            val pi = activity.packageManager
                .getPackageInfo(
                    activity.packageName,
                    0
                )

            // Falls back to the XA_APP_KEY manifest meta-data when no key is given
            val appKey = appKeyString ?: activity.packageManager
                .getApplicationInfo(
                    activity.packageName,
                    PackageManager.GET_META_DATA
                )
                .metaData
                .getString("XA_APP_KEY", "") ?: ""

            val manager = AppUpdateManager(pi.packageName, appKey, token)

            Log.d("AppUpdateManager", "      appKey: ${appKey}")
            manager.setAppUpdateManagerListener(object : AppUpdateManagerListener {
                override fun onUpdateAvailable(info: AppUpdateInfo) {
                    // Saved before the dialog is shown, so the info survives even if the user
                    // declines.
                    saveAppUpdateInfo(activity, info)

                    // Posted to the activity's UI thread so the dialog is shown there, whichever
                    // thread delivered the result.
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            val fragmentManager = activity.supportFragmentManager

                            YesNoDialog()
                                .setTitle(R.string.app_update_title)
                                .setMessage(Res.getString(R.string.app_update_version_desc, info.versionName))
                                .setOnYesClick {
                                    downloadApk(fragmentManager, manager, info)
                                }
                                .show(fragmentManager)
                        }
                    })
                }

                // No update needs no action from the user, so nothing is shown.
                override fun onNoUpdateAvailable() {

                }

            })

            // Checks for updates on resume; cancels everything and detaches on pause
            activity.lifecycle
                .addObserver(object : LifecycleObserver {
                    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                    fun onResume() {
                        Log.d("AppUpdateManager", "Check Update")
                        manager.checkUpdate(activity)
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                    fun onPause() {
                        Log.d("AppUpdateManager", "Cancel All Task")
                        manager.cancelCheckUpdate()
                        manager.cancelDownload()

                        // After the first pause the observer is gone, so later resumes start no
                        // new check and later pauses cancel nothing; each of() call checks only
                        // until the activity first pauses.
                        activity.lifecycle.removeObserver(this)
                    }
                })

            return manager
        }

        private fun downloadApk(
            fragmentManager: FragmentManager,
            manager: AppUpdateManager,
            info: AppUpdateInfo
        ) {

            // The loading dialog stays open until the download either completes or fails.
            val dialog = Dialogs.loading(Res.getString(R.string.app_update_downloading))
                .show(fragmentManager)

            manager.startDownload(info, object : AppDownloadListener {
                override fun onDownloadProgress(percent: Double) {
                    // The percentage is truncated, so 42.9 is shown as 42.
                    dialog.setMessage(Res.getString(R.string.app_update_progress, percent.toInt()))
                }

                override fun onDownloadCompleted(downloadedFile: File) {
                    dialog.dismiss()

                    // Installation is attempted only when the reported file is actually present on
                    // disk.
                    if (downloadedFile.exists()) {
                        AppUtils.installApp(downloadedFile)
                    }
                }

                override fun onDownloadError(e: Throwable) {
                    e.printStackTrace()
                    // The loading dialog is closed first, so only the error dialog stays on
                    // screen.
                    dialog.dismiss()
                    Dialogs.errorOK("APP下载失败")
                        .show(fragmentManager)
                }
            })
        }
    }
}
