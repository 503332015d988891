package com.ralranix.geomatics.survey.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes

/**
 * A centred toast showing an icon above its message.
 */
object IconToast {

    /**
     * duration is in milliseconds: up to 2 s gives a short toast, longer a long one.
     */
    @JvmStatic
    fun makeText(context: Context?, @DrawableRes iconRes: Int, text: CharSequence, duration: Int): Toast {
        val ctx = requireNotNull(context) { "IconToast needs a context" }
        val density = ctx.resources.displayMetrics.density
        val pad = (16 * density).toInt()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(0xCC000000.toInt())
                cornerRadius = 8 * density
            }
        }
        layout.addView(ImageView(ctx).apply { setImageResource(iconRes) })
        layout.addView(TextView(ctx).apply {
            this.text = text
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setPadding(0, pad / 2, 0, 0)
        })
        val toast = Toast(ctx.applicationContext)
        @Suppress("DEPRECATION")
        toast.view = layout
        toast.duration = if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        return toast
    }
}
