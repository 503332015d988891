/*
 * Built fresh each time onCreateDialog runs, reading the package info of this app itself.
 */
package com.ralranix.geomatics.survey.component.settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ralranix.geomatics.survey.R

/**
 * The settings' About entry: the app's name with its installed version name and code.
 */
class AboutDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // The app's own package is installed, so this lookup does not miss.
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val appName = context.applicationInfo.loadLabel(context.packageManager)
        // The format receives the label, then the version name or an empty string when it is null,
        // then the version code, in that order.
        return AlertDialog.Builder(context)
            .setTitle(R.string.settings_about_title)
            .setMessage(getString(R.string.settings_about_version, appName, info.versionName ?: "", info.versionCode))
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
