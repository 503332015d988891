/*
 * Wraps PermissionUtils so that callers get one of two callbacks for a permission request, with
 * dialogs for rationale and for permanent denial. request builds the chain: the rationale step
 * shows a dialog whose buttons decide whether to ask again, and the result routes to
 * grantedListener, to the settings dialog, or to deniedListener. Both dialogs attach to the
 * current top activity and do nothing when there is none.
 */
package com.ralranix.deviceactivation.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.ralranix.deviceactivation.R

object PermissionHelper {
    /**
     * Permissions are passed through as a vararg, and each call starts a separate request.
     */
    fun request(grantedListener: OnPermissionGrantedListener, deniedListener: OnPermissionDeniedListener, vararg permissions: String) {
        PermissionUtils.permission(*permissions)
                .rationale { _, shouldRequest -> showRationaleDialog(shouldRequest) }
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: List<String>) {
                        grantedListener.onPermissionGranted()
                        LogUtils.d(permissionsGranted)
                    }

                    override fun onDenied(permissionsDeniedForever: List<String>,
                                 permissionsDenied: List<String>) {
                        // When any permission is denied forever, only the settings dialog appears
                        // and deniedListener is not called.
                        if (!permissionsDeniedForever.isEmpty()) {
                            showOpenAppSettingDialog()
                        }else{
                            deniedListener.onPermissionDenied()
                        }
                        LogUtils.d(permissionsDeniedForever, permissionsDenied)
                    }
                })
                .request()
    }

    /**
     * Show rationale dialog.
     *
     * @param shouldRequest The request.
     */
    fun showRationaleDialog(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
        // Without a top activity the method returns before shouldRequest.again is called.
        var mActivity: Activity = ActivityUtils.getTopActivity()?:return
        // The dialog cannot be cancelled, so dismissing it always goes through a button that calls
        // again with true or false.
        AlertDialog.Builder(mActivity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(ResUtil.getString(R.string.app_no_permission_1))
                .setPositiveButton(android.R.string.ok) { _, _ -> shouldRequest.again(true) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> shouldRequest.again(false) }
                .setCancelable(false)
                .create().show()
    }

    /**
     * Show open app setting dialog.
     */
    fun showOpenAppSettingDialog() {
        // Returns silently when no activity is in front.
        var mActivity: Activity = ActivityUtils.getTopActivity()?:return

        AlertDialog.Builder(mActivity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(ResUtil.getString(R.string.app_no_permission_2))
                .setPositiveButton(android.R.string.ok) { _, _ -> PermissionUtils.launchAppDetailsSettings() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> }
                .setCancelable(false)
                .create().show()
    }

    /**
     * Called only for ordinary denials, not for permanent ones.
     */
    interface OnPermissionDeniedListener{
        fun onPermissionDenied()
    }

    interface OnPermissionGrantedListener{
        fun onPermissionGranted()
    }
}
