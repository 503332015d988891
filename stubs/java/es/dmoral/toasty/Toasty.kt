// Stand-in for the unserved Toasty library (es.dmoral.toasty): only what this app calls.
package es.dmoral.toasty

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt

/**
 * Coloured toasts with an icon: [info], [success] and [error] build a [Toast] whose view is a
 * rounded bar in that kind's colour, holding the kind's icon and the message in white. The caller
 * shows it. Colours and icon tinting come from [Config].
 */
class Toasty private constructor() {

    /** Global toast settings: take a copy with [getInstance], change it, and [apply] it. */
    class Config private constructor(
        private var tintIcon: Boolean,
        @ColorInt private var infoColor: Int,
        @ColorInt private var successColor: Int,
        @ColorInt private var errorColor: Int
    ) {
        /** Whether the icon is drawn in the text colour (white) rather than its own colours. */
        fun tintIcon(tintIcon: Boolean): Config = apply { this.tintIcon = tintIcon }

        fun setInfoColor(@ColorInt infoColor: Int): Config = apply { this.infoColor = infoColor }

        /** Makes these settings the ones every later toast uses. */
        fun apply() {
            current = Config(tintIcon, infoColor, successColor, errorColor)
        }

        companion object {
            @Volatile
            private var current = Config(true, Color.parseColor("#3F51B5"), Color.parseColor("#388E3C"), Color.parseColor("#D32F2F"))

            @JvmStatic
            fun getInstance(): Config = current.let { Config(it.tintIcon, it.infoColor, it.successColor, it.errorColor) }

            internal val settings: Config get() = current
        }

        internal val tint get() = tintIcon
        internal val info get() = infoColor
        internal val success get() = successColor
        internal val error get() = errorColor
    }

    companion object {
        @JvmStatic
        fun info(context: Context, message: CharSequence, duration: Int): Toast =
            make(context, message, duration, android.R.drawable.ic_dialog_info, Config.settings.info)

        @JvmStatic
        fun success(context: Context, message: CharSequence, duration: Int): Toast =
            make(context, message, duration, android.R.drawable.checkbox_on_background, Config.settings.success)

        @JvmStatic
        fun error(context: Context, message: CharSequence, duration: Int): Toast =
            make(context, message, duration, android.R.drawable.ic_dialog_alert, Config.settings.error)

        /**
         * The icons are the platform's stock info, checkbox and alert drawables rather than the
         * white outline icons Toasty ships. The bar is a rounded GradientDrawable instead of
         * Toasty's tinted nine-patch frame.
         */
        private fun make(context: Context, message: CharSequence, duration: Int, icon: Int, @ColorInt color: Int): Toast {
            val density = context.resources.displayMetrics.density
            fun dp(v: Int) = (v * density + 0.5f).toInt()

            val bar = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(16), dp(10), dp(16), dp(10))
                background = GradientDrawable().apply {
                    setColor(color)
                    cornerRadius = dp(24).toFloat()
                }
            }
            val iconView = ImageView(context).apply {
                setImageResource(icon)
                if (Config.settings.tint) setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            }
            bar.addView(iconView, LinearLayout.LayoutParams(dp(24), dp(24)).apply { marginEnd = dp(8) })
            val text = TextView(context).apply {
                this.text = message
                setTextColor(Color.WHITE)
                textSize = 16f
            }
            bar.addView(text, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))

            return Toast(context).apply {
                @Suppress("DEPRECATION")
                view = bar
                this.duration = duration
            }
        }
    }
}
