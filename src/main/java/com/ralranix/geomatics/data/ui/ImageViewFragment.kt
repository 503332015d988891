/*
 * Full-screen viewer for one image file. It shows the file name as the title and its path below,
 * loads the file into a zoomable subsampling view, and offers a send dialog for the same file. A
 * loading tip dialog stays open until the view reports that it is ready or that the image failed
 * to load. Callers must set image before initView runs, because initView reads it immediately.
 */
package com.ralranix.geomatics.data.ui

import android.graphics.Bitmap
import android.os.Bundle
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.geomatics.data.ui.dialog.MapImageSendDialog
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.BitmapUtils
import kotlinx.android.synthetic.main.fragment_image_view.*
import java.io.File

class ImageViewFragment : BaseFragment() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var image: File;

    override fun getLayoutId(): Int = R.layout.fragment_image_view;

    override fun initView(savedInstanceState: Bundle?) {
        topbar.addLeftBackImageButton().setOnClickListener {
            pop()
        }
        topbar.addRightImageButton(R.mipmap.ic_send, 20002)
            .setOnClickListener {
                val dialog = MapImageSendDialog();
                dialog.imageFile = image
                // The !! throws if the fragment is no longer attached to an activity when the
                // button is tapped.
                dialog.show(activity!!.supportFragmentManager);
            }
        topbar.setTitle(image.name);
        // The path is formatted into the export_path_header string resource.
        file_path_tv.text = getString(R.string.export_path_header, image.absolutePath)
        imageView.setImage(ImageSource.uri(image.absolutePath));
        val dialog = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getString(R.string.surveydata_loading_image))
            .create();
        dialog.show();
        // The loading dialog is dismissed on onReady, or on onImageLoadError when the image cannot
        // be loaded.
        imageView.setOnImageEventListener(object : SubsamplingScaleImageView.OnImageEventListener {
            override fun onReady() {
                dialog.dismiss()
            }

            override fun onImageLoadError(e: Exception?) {
                dialog.dismiss()

            }

            override fun onImageLoaded() {

            }

            override fun onPreviewLoadError(e: Exception?) {

            }

            override fun onPreviewReleased() {

            }

            override fun onTileLoadError(e: Exception?) {

            }
        })
    }

    /**
     * Builds its own loading dialog, separate from the one created in initView.
     */
    private fun loadImage() {
        val dialog = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getString(R.string.surveydata_loading_image))
            .create();
        dialog.show();
        object : SingleTask<Bitmap>() {
            override fun onTaskRun(): Bitmap {
                // The decode runs inside a SingleTask, with 1080 by 1920 passed as the target
                // size. The dialog is dismissed on both success and error, so it cannot stay open
                // after a failed decode.
                return BitmapUtils.decodeBitmapFromFile(image.absolutePath, 1080, 1920);
            }
        }
            .success {
                dialog.dismiss()
            }
            .error {
                dialog.dismiss()
            }
            .start();
    }

    override fun onBackPressedSupport(): Boolean {
        // Returning true marks the back press as handled after this fragment is popped.
        pop();
        return true;
    }
}
