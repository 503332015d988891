/*
 * Builds system intents to install an APK, uninstall a package or restart this app, and starts
 * them. Each public method passes its input to a private extension that builds the intent. Calls
 * made through the application context XDK.app add FLAG_ACTIVITY_NEW_TASK, because Android
 * requires that flag when an activity is started from a non-Activity context. The Activity
 * overloads instead start the intent for a result with the caller's request code. Relaunch needs
 * getLauncherActivity to find a launcher entry for this package; without one it only logs.
 */
package com.xa.xdk.common.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.util.Log
import androidx.core.content.FileProvider
import com.xa.xdk.common.XDK
import java.io.File
import kotlin.system.exitProcess

object AppUtils {
  fun installApp(filePath: String) {
    installApp(File(filePath))
  }

  /**
   * Install app.
   *
   * @param file The file.
   */
  fun installApp(file: File) {
    // A missing file is ignored silently, so the caller gets no error and no installer screen.
    if (!file.exists()) return
    file.getInstallAppIntent(true).run {
      XDK.app.startActivity(this)
    }
  }

  /**
   * Install app.
   *
   * @param activity    The activity.
   * @param filePath    The path of file.
   * @param requestCode If you want to know the result of installation,
   * please set the code greater than or equal to 0.
   */
  fun installApp(activity: Activity, filePath: String, requestCode: Int) {
    installApp(activity, File(filePath), requestCode)
  }

  /**
   * Install app.
   *
   * @param activity    The activity.
   * @param file        The file.
   * @param requestCode If you want to know the result of installation,
   * please set the code greater than or equal to 0.
   */
  fun installApp(activity: Activity, file: File, requestCode: Int) {
    // A missing file is ignored here too, and no result reaches the activity.
    if (!file.exists()) return
    val intent: Intent = file.getInstallAppIntent()
    activity.startActivityForResult(intent, requestCode)
  }

  /**
   * Uninstall app.
   *
   * @param packageName The name of the package.
   */
  fun uninstallApp(packageName: String) {
    // An empty package name would produce an invalid "package:" URI, so it returns early instead.
    if (packageName.isEmpty()) return
    val intent = packageName.getUninstallAppIntent(true)
    XDK.app.startActivity(intent)
  }

  /**
   * Uninstall app.
   *
   * @param activity    The activity.
   * @param packageName The name of the package.
   * @param requestCode If you want to know the result of uninstallation,
   * please set the code greater than or equal to 0.
   */
  fun uninstallApp(activity: Activity, packageName: String, requestCode: Int) {
    if (packageName.isEmpty()) return
    val intent = packageName.getUninstallAppIntent()
    activity.startActivityForResult(intent, requestCode)
  }

  /**
   * Relaunch the application.
   */
  fun relaunchApp(isKillProcess: Boolean = false) {
    val packageName = XDK.app.getPackageName()
    val intent = packageName.getLaunchAppIntent(true)
    // A null intent means no activity of this package answers MAIN/LAUNCHER, so there is nothing
    // to restart.
    if (intent == null) {
      Log.e("XDK", "Didn't exist launcher activity.")
      return
    }
    // CLEAR_TASK together with NEW_TASK removes the app's existing task, so the launcher activity
    // starts on a fresh back stack instead of above the old screens.
    intent.addFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP
            or Intent.FLAG_ACTIVITY_CLEAR_TASK
            or Intent.FLAG_ACTIVITY_NEW_TASK
    )
    XDK.app.startActivity(intent)
    // The new activity is started before the process ends; with the default false, the current
    // process keeps running.
    if (isKillProcess) {
	  Process.killProcess(Process.myPid())
	  exitProcess(0)
    }
  }

  /**
   * Return the intent of install app.
   *
   * @param file The file.
   * @return the intent of install app
   */
  private fun File.getInstallAppIntent(isNewTask: Boolean = false): Intent {
    var uri: Uri
    var intent = Intent(Intent.ACTION_VIEW);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      uri = Uri.fromFile(this)
    } else {
      // The authority must match a FileProvider declared with exactly this name; otherwise
      // getUriForFile throws IllegalArgumentException.
      val authority: String = XDK.app.getPackageName().toString() + ".xdk.provider";
      uri = FileProvider.getUriForFile(XDK.app, authority, this);
      // setFlags replaces every existing flag, so it has to run before NEW_TASK is added at the
      // end; in the reverse order NEW_TASK would be lost.
      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    XDK.app.grantUriPermission(XDK.app.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    return if (isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) else intent
  }

  /**
   * Return the intent of uninstall app.
   *
   * @param packageName The name of the package.
   * @return the intent of uninstall app
   */
  private fun String.getUninstallAppIntent(isNewTask: Boolean = false): Intent {
    val intent = Intent(Intent.ACTION_DELETE);
    // For example, "com.example" becomes the data URI "package:com.example", which ACTION_DELETE
    // uses to pick the app to remove.
    intent.setData(Uri.parse("package:" + this));
    return if (isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) else intent
  }

  /**
   * Return the intent of launch app.
   *
   * @param packageName The name of the package.
   * @return the intent of launch app
   */
  private fun String.getLaunchAppIntent(isNewTask: Boolean = false): Intent? {
    val launcherActivity: String = getLauncherActivity(this)
    // An empty name from getLauncherActivity means no launcher activity was found.
    if (launcherActivity.isNotEmpty()) {
      val intent = Intent(Intent.ACTION_MAIN)
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      intent.setComponent(ComponentName(this, launcherActivity))
      return if (isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) else intent
    }
    return null
  }

  /**
   * Return the name of user launcher activity.
   *
   * @param pkg The name of the package.
   * @return the name of user launcher activity
   */
  private fun getLauncherActivity(pkg: String): String {
    val intent = Intent(Intent.ACTION_MAIN, null)
    intent.addCategory(Intent.CATEGORY_LAUNCHER)
    intent.setPackage(pkg)
    val pm = XDK.app.getPackageManager()
    // Flags 0 returns every MAIN/LAUNCHER activity that the package declares.
    val info = pm.queryIntentActivities(intent, 0)
    if (info.isEmpty()) {
      return ""
    }
    for (i in info.indices) {
      val ri = info[i]
      // An activity whose process name equals the package name runs in the app's default process
      // and is preferred.
      if (ri.activityInfo.processName == pkg) {
        return ri.activityInfo.name
      }
    }
    // If none runs in the default process, the first result from the query is used.
    return info[0].activityInfo.name
  }
}
