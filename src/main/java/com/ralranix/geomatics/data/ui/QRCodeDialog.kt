/*
 * Shows a QR code that encodes a share link for one GUID and lets the user save that image as a
 * JPEG in the DCIM folder. The caller sets shareGuid before the dialog's view is created.
 * onViewCreated then runs initView, which builds the bitmap once, displays it and hands the same
 * bitmap to the save button. Saving runs in a SimpleTask: run writes the file and asks the media
 * scanner to index it, and the success or error callback closes the loading tip.
 */
package com.ralranix.geomatics.data.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.CodeUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.utils.JsonUtils
import com.ralranix.geomatics.utils.LogUtils
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.dorravia.support.design.dialog.XDialogFragment

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class QRCodeDialog : XDialogFragment() {

    /**
     * Must be assigned before the view is created, because initView reads it and an unset lateinit
     * throws UninitializedPropertyAccessException.
     */
    lateinit var shareGuid: String
    private val pagePath = "https://share-service.example/app-share/menber?query="

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is given to the base class before its onCreateView runs, and that call's
        // result is returned as this dialog's view, which initView then searches for the image and
        // button.
        setContentView(inflater, R.layout.dialog_share_qr_code)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun initView() {
        val image = createQRCode(shareGuid)
        requireView().findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(image)
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            saveImageToGallery(image)
        }
    }

    /**
     * Gson serializes the GUID wrapper, so guid "abc" becomes {"guid":"abc"}, which is appended
     * without encoding after pagePath; CodeUtils receives that string together with 400, 400 and
     * the decoded app logo.
     */
    private fun createQRCode(guid: String): Bitmap {
        val json = JsonUtils.gson.toJson(GUID(guid))
        val url = "$pagePath${json}"
        LogUtils.d(url)
        return CodeUtils.createImage(
            url,
            400, 400, BitmapFactory.decodeResource(resources, R.mipmap.ic_geomatics_logo)
        )
    }

    private fun saveImageToGallery(bitmap: Bitmap) {
        val qmuiTipDialog = QMUITipDialog.Builder(activity).setIconType(
            QMUITipDialog.Builder.ICON_TYPE_LOADING
        ).setTipWord(getString(R.string.common_data_saving)).create()
        qmuiTipDialog.show()
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                // When storage is not mounted the task returns false, so onSuccess hides the tip
                // and dismisses the dialog without the saved toast.
                if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                    ToastUtils.showErrorToast(R.string.route_upload_check_sd_error)
                    return false
                }
                val externalStoragePublicDirectory =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                val appDir = externalStoragePublicDirectory.absoluteFile
                if (!appDir.exists()) {
                    // mkdir creates only this single directory level when it is missing.
                    appDir.mkdir()
                }
                // Naming the file by the current millisecond, for example 1234567890.jpg, gives
                // each save its own file unless two saves land in the same millisecond.
                val fileName = System.currentTimeMillis().toString() + ".jpg"
                val file = File(appDir, fileName)
                try {
                    val fos = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                    fos.close()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    return false
                } catch (e: IOException) {
                    e.printStackTrace()
                    return false
                }
                // The scan broadcast lets the gallery pick up the new file; it is reached only
                // when the JPEG was written without an exception.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri = Uri.fromFile(file)
                intent.data = uri
                Res.getApp().sendBroadcast(intent)
                return true
            }

            // The dialog is dismissed for both true and false results; only true shows the saved
            // toast.
            override fun onSuccess(result: Boolean) {
                super.onSuccess(result)
                qmuiTipDialog.hide()
                dismiss()
                if (result) {
                    ToastUtils.showToast(getString(R.string.common_data_saved_successfully))
                }
            }

            // Unlike onSuccess, an error hides the tip but leaves the QR dialog open so the user
            // can try again.
            override fun onError(error: Throwable) {
                super.onError(error)
                qmuiTipDialog.hide()
            }
        }.start()
    }

    /**
     * Its property name becomes the JSON key in the QR payload, so renaming it changes the encoded
     * link.
     */
    data class GUID(
        var guid: String
    )
}
