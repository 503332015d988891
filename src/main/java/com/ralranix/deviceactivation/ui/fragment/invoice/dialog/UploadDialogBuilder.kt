/*
 * Builds a dialog that shows an upload's file name and a percentage progress, both as text and as
 * a seek bar position. onCreateDialogView inflates the layout and binds the three views into the
 * lateinit fields. updateInfo writes to those fields afterwards, so it may only be called once the
 * dialog view has been created, or the fields throw on access.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.widget.dialog.ActivationDialog
import com.ralranix.deviceactivation.widget.dialog.builder.ActivationDialogBaseBuilder
import java.math.BigDecimal

@SuppressLint("SetTextI18n")
class UploadDialogBuilder(var context: Context) : ActivationDialogBaseBuilder<UploadDialogBuilder>(context) {

    private lateinit var fileNameTv: TextView
    private lateinit var fileInfoTv: TextView
    private lateinit var uploadSeekBar: SeekBar

    override fun onCreateDialogView(dialog: ActivationDialog): View {
        // Back presses and outside taps are disabled before the view is built.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_upload_image, null)
        fileNameTv = view.findViewById(R.id.file_name)
        fileInfoTv = view.findViewById(R.id.file_info)
        uploadSeekBar = view.findViewById(R.id.upload_seek_bar)
        uploadSeekBar.progress = 0
        return view
    }


    fun updateInfo(fileName: String, fileSize: Long, process: Double) {
        fileNameTv.text = fileName
        // The value is truncated, not rounded: 42.9 becomes 42, which is shown as "42 % " and used
        // as the bar position.
        val p = process.toInt()
        fileInfoTv.text = "$p % "
        uploadSeekBar.progress = p
    }

    private fun doubleFormat(double: Double): Double {
        val b = BigDecimal(double)
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
    }



}
