/*
 * A reusable row view for one step of an upload progress display, showing a step badge, a title, a
 * value line, an action button and a waiting-tasks count. Callers pass one of the four companion
 * progress constants, which picks the badge image and the title color. Every accessor looks up its
 * child view with findViewById on each call, so no child references are kept. The button styling
 * methods need the button's background to be a QMUIRoundButtonDrawable.
 */
package com.ralranix.geomatics.survey.component.photo.upload

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res

class ProgressItemView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflating with this view as the root attaches the layout's children directly to this
        // FrameLayout; every accessor below depends on those child ids being present.
        LayoutInflater.from(context).inflate(R.layout.widget_progress_item, this)
    }


    /**
     * Picks the badge image from the progress state and the step number, and only steps 1 to 3
     * have their own images. Any other step number, or an unknown progress value, falls back to
     * ic_step_complete. For example, stepNum 2 with PROGRESS_DOING gives ic_step_now_2.
     */
    fun setTvIndex(stepNum: Int, progress: Int) {
        val resId: Int = when (progress) {
            PROGRESS_COMPLETE -> R.mipmap.ic_step_complete
            PROGRESS_UNDO -> {
                when (stepNum) {
                    1 -> R.mipmap.ic_step_complete
                    2 -> R.mipmap.ic_step_normal_2
                    3 -> R.mipmap.ic_step_normal_3
                    else -> R.mipmap.ic_step_complete
                }
            }
            PROGRESS_DOING -> {
                when (stepNum) {
                    1 -> R.mipmap.ic_step_now_1
                    2 -> R.mipmap.ic_step_now_2
                    3 -> R.mipmap.ic_step_now_3
                    else -> R.mipmap.ic_step_complete
                }
            }
            PROGRESS_ERROR -> {
                when (stepNum) {
                    1 -> R.mipmap.ic_step_warning_1
                    2 -> R.mipmap.ic_step_warning_2
                    3 -> R.mipmap.ic_step_warning_3
                    else -> R.mipmap.ic_step_complete
                }
            }
            else -> R.mipmap.ic_step_complete
        }
        findViewById<TextView>(R.id.tv_index).setBackgroundResource(resId)

    }

    /**
     * Steps in the PROGRESS_UNDO state get the lighter fixed gray, and every other state gets the
     * darker one.
     */
    fun setTvProgressTitle(text: String, progress: Int) {
        findViewById<TextView>(R.id.tv_progress_title).text = text
        if (progress == PROGRESS_UNDO) {
            findViewById<TextView>(R.id.tv_progress_title).setTextColor(Color.parseColor("#999999"))
        } else {
            findViewById<TextView>(R.id.tv_progress_title).setTextColor(Color.parseColor("#333333"))
        }
    }

    fun setTvProgressValueText(text: CharSequence?) {
        findViewById<TextView>(R.id.tv_progress_value).text = text
    }

    /**
     * Spanned is a CharSequence, so both overloads assign the same way; Kotlin picks this more
     * specific one for Spanned arguments.
     */
    fun setTvProgressValueText(text: Spanned) {
        findViewById<TextView>(R.id.tv_progress_value).text = text
    }

    fun setTvProgressValueVisibility(visibility: Int) {
        findViewById<TextView>(R.id.tv_progress_value).visibility = visibility
    }


    fun setBtnActionText(text: String) {
        findViewById<QMUIRoundButton>(R.id.btn_action).text = text
    }

    /**
     * The color goes through Res.getColor here, while the background and stroke setters resolve
     * theirs with ContextCompat.getColor on this view's context.
     */
    fun setBtnActionTextColor(resId: Int) {
        findViewById<QMUIRoundButton>(R.id.btn_action).setTextColor(Res.getColor(resId))
    }

    /**
     * Wrapping a single color in a ColorStateList gives the button the same fill in every state.
     * The cast throws ClassCastException if the background is any other drawable.
     */
    fun setBtnActionBackground(resId: Int) {
        val colorStateList = ColorStateList.valueOf(
        ContextCompat.getColor(context, resId)
        )
        val qMUIRoundButtonDrawable =
            findViewById<QMUIRoundButton>(R.id.btn_action).background as QMUIRoundButtonDrawable
        qMUIRoundButtonDrawable.setBgData(colorStateList)
    }

    fun setBtnActionStrokeData(width: Int, resId: Int) {
        val colorStateList = ColorStateList.valueOf(
        ContextCompat.getColor(context, resId)
        )
        val qMUIRoundButtonDrawable =
            findViewById<QMUIRoundButton>(R.id.btn_action).background as QMUIRoundButtonDrawable
        qMUIRoundButtonDrawable.setStrokeData(width, colorStateList)
    }

    fun setBtnActionVisibility(visibility: Int) {
        findViewById<QMUIRoundButton>(R.id.btn_action).visibility = visibility
    }

    /**
     * Wrapping the lambda forwards the clicked view, and it replaces any listener set earlier on
     * the button.
     */
    fun setBtnActionClickListener(onClick: (it: View) -> Unit) {
        findViewById<QMUIRoundButton>(R.id.btn_action).setOnClickListener { onClick(it) }
    }


    fun setTvTasksWaitNumText(text: String) {
        findViewById<TextView>(R.id.tv_tasks_wait_num).text = text
    }

    fun setTvTasksWaitNumVisibility(visibility: Int) {
        findViewById<TextView>(R.id.tv_tasks_wait_num).visibility = visibility
    }

    /**
     * Returns the raw visibility value, which is one of View.VISIBLE, INVISIBLE or GONE.
     */
    fun getTvTasksWaitNumVisibility(): Int {
        return findViewById<TextView>(R.id.tv_tasks_wait_num).visibility
    }

    fun setTvTasksWaitClickListener(onClick: (it: View) -> Unit) {
        findViewById<TextView>(R.id.tv_tasks_wait_num).setOnClickListener { onClick(it) }
    }

    /**
     * Progress states run from 0 to 3. Any other value falls into the else branches of setTvIndex
     * and is styled like a non-undo state by setTvProgressTitle.
     */
    companion object {
        const val PROGRESS_UNDO = 0
        const val PROGRESS_DOING = 1
        const val PROGRESS_COMPLETE = 2
        const val PROGRESS_ERROR = 3
    }
}
