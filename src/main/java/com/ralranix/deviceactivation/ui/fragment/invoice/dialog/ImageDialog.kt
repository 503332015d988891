/*
 * Shows one invoice image full screen in a white dialog that closes on the close button, a tap on
 * the image, a tap outside or a downward swipe. onCreate picks the image source. A local file path
 * wins over a remote image key. For a key, it uses the first URL already stored in urlInfo. If
 * there is none, it queries the invoice service on the IO dispatcher, stores the returned list
 * back into invoiceImage.urlInfo and loads the first URL with Glide. That query is kept in job so
 * dismiss can cancel it, and the four position fields carry one swipe gesture from touch-down to
 * touch-up.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.entity.InvoiceImage
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.widget.dialog.BaseDialog
import com.ralranix.matisse.internal.utils.PhotoMetadataUtils

import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

import java.io.File

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import okhttp3.FormBody

class ImageDialog(var mActivity: Activity, var invoiceImage: InvoiceImage, theme: Int = R.style.AppTheme_FullScreenDialog) :
    BaseDialog(mActivity, theme) {
    /**
     * Position of the last ACTION_DOWN, compared on ACTION_UP with the latest move position.
     */
    private var mPosX: Float = 0.toFloat()
    private var mPosY: Float = 0.toFloat()
    private var mCurPosX: Float = 0.toFloat()
    private var mCurPosY: Float = 0.toFloat()
    /**
     * Set only when the URL query is launched; otherwise it stays null, which dismiss tolerates
     * through the safe call.
     */
    var job: Job? = null

    init {
        // Runs in init, before onCreate calls setContentView, because window features must be
        // requested before content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_image, null)
        setContentView(contentView)

        val closeBtn = contentView.findViewById<ImageView>(R.id.close_btn)
        closeBtn.setOnClickListener {
            dismiss()
        }

        val imageViewTouch = contentView.findViewById<ImageViewTouch>(R.id.image_view)
        imageViewTouch.displayType = ImageViewTouchBase.DisplayType.FIT_TO_SCREEN
        imageViewTouch.setOnClickListener {
            dismiss()
        }

        setTouchEvent(contentView)

        // A non-null path takes priority even if the file is missing, in which case nothing is
        // loaded and imageKey is not consulted.
        if (invoiceImage.imagePath != null) {
            val file = File(invoiceImage.imagePath)
            if (file.exists()) {
                // Decoded bitmap dimensions are passed to override so Glide loads the image at its
                // own size and lets the zoom view scale it.
                val imageSize =
                    PhotoMetadataUtils.getBitmapSize(invoiceImage.imagePath, mActivity)
                Glide.with(mActivity).load(file)
                    .apply(
                        RequestOptions()
                            .override(imageSize.x, imageSize.y)
                            .priority(Priority.HIGH)
                            .fitCenter()
                    )
                    .into(imageViewTouch)
            }
        } else if (invoiceImage.imageKey != null) {
            // urlInfo acts as a cache on the InvoiceImage, so a second dialog for the same object
            // skips the network query.
            if (invoiceImage.urlInfo.isNotEmpty()) {
                Glide.with(mActivity).load(invoiceImage.urlInfo[0].url)
                    .fitCenter().into(imageViewTouch)
            } else {
                // No cached URLs yet: query them for the image key, then load the first one
                job = MainScope().launch(CoroutineExceptionHandler { _, _ -> }) {
                    val response = async(Dispatchers.IO) {
                        val body =
                            FormBody.Builder().add("res_uids[]", invoiceImage.imageKey!!).build()
                        ActivationNetService.getInvoiceService().queryResourceUrls(body)
                    }.await()
                    // Any other status or a null data list leaves urlInfo unchanged and nothing is
                    // shown.
                    if (response.status == 200 && response.data != null) {
                        invoiceImage.urlInfo = response.data!!.toMutableList()
                        if (invoiceImage.urlInfo.isNotEmpty()) {
                            Glide.with(mActivity).load(invoiceImage.urlInfo[0].url)
                                .fitCenter().into(imageViewTouch)
                        }
                    }
                }
            }
        }


        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Cancelling job stops a pending URL query so it does not load into the view of a closed
     * dialog.
     */
    override fun dismiss() {
        super.dismiss()
        job?.cancel()
    }


    // Swiping down by more than 25px closes the dialog
    private fun setTouchEvent(contentView: View) {
        // Returning true consumes every event so this view keeps receiving the MOVE and UP events
        // of the gesture.
        contentView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mPosX = event.x
                    mPosY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    mCurPosX = event.x
                    mCurPosY = event.y
                }
                // Example: down at y=100 and last move at y=130 gives 30, which is positive and
                // above 25, so the dialog closes; a last move at y=120 gives only 20 and it stays
                // open.
                MotionEvent.ACTION_UP -> if (mCurPosY - mPosY > 0 && Math.abs(mCurPosY - mPosY) > 25) {
                    dismiss()
                } else if (mCurPosY - mPosY < 0) {
                    Math.abs(mCurPosY - mPosY)
                }
            }
            true
        }
    }
}
