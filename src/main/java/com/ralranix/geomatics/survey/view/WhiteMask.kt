/*
 * Wraps a view in a FrameLayout that stacks a hidden mask from layout_mask_white over it, then
 * shows or hides that mask with a message and an icon. wrap must run first, because until then
 * setMessage and setIcon only store their values and setVisible does nothing. When the mask is
 * shown and touchContent is false, the mask consumes every touch, so the view below gets none.
 */
package com.ralranix.geomatics.survey.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ralranix.geomatics.survey.R

import timber.log.Timber

class WhiteMask {

    private var message: String? = null
    private var icon: Int = 0
    private var maskView: View? = null
    /**
     * This is read only when setVisible runs, so set it before showing the mask.
     */
    private var touchContent: Boolean = false
    /**
     * wrap sets this for a non-null target, and it gates each update to maskView.
     */
    private var attach: Boolean = false

    fun canTouchContent(): Boolean {
        return touchContent
    }

    fun setCanTouchContent(enabled: Boolean): WhiteMask {
        touchContent = enabled
        return this
    }

    fun getMessage(): String? {
        return message
    }

    fun setMessage(message: String): WhiteMask {
        this.message = message
        // Before wrap the message is only stored, and wrap itself does not copy it into the mask.
        if (attach) {
            maskView?.let { it.findViewById<TextView>(R.id.tv_message).text = message }
        }
        return this
    }

    fun getIcon(): Int {
        return icon
    }

    fun setIcon(icon: Int): WhiteMask {
        this.icon = icon
        if (attach) {
            maskView?.let { it.findViewById<ImageView>(R.id.tv_id).setImageResource(icon) }
        }
        return this
    }

    fun setVisible(visible: Boolean): WhiteMask {
        if (attach) {
            maskView?.let {
                it.visibility = if (visible) View.VISIBLE else View.GONE
                if (this.canTouchContent()) {
                    it.setOnTouchListener(null)
                } else {
                    // Returning true consumes each touch. The mask is the later child of the
                    // FrameLayout, so it receives touches before the wrapped view.
                    it.setOnTouchListener { _, _ -> true }
                }
            }
        }
        return this
    }

    fun wrap(target: View?): View? {
        // A null target is returned as it is and leaves the mask unattached.
        if (target == null) {
            Timber.w("target is null")
            return target
        }
        var root: View
        // When the target has a ViewGroup parent, the wrapper takes its place and the target is
        // returned. Otherwise the new FrameLayout is returned, and the caller must add it to a
        // hierarchy.
        if (target.parent is ViewGroup) {
            root = replaceView(target)
            Timber.i("target was wrap by replace")
        } else {
            root = wrapView(target)
            Timber.i("target was wrap")
        }
        attach = true
        return root
    }

    private fun wrapView(target: View): View {
        val context = target.context
        val targetParent = FrameLayout(context)
        targetParent.addView(target, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        maskView = LayoutInflater.from(context).inflate(R.layout.layout_mask_white, targetParent, false)
        maskView!!.visibility = View.GONE
        targetParent.addView(maskView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        return targetParent
    }

    private fun replaceView(target: View): View {
        val targetParent: ViewGroup = target.parent as ViewGroup
        val context: Context = target.context
        val index = targetParent.indexOfChild(target)
        // The target must leave its parent first, since a view that already has a parent cannot be
        // added to another ViewGroup.
        targetParent.removeView(target)
        val contentParent = FrameLayout(context)
        // The wrapper takes over the target's layout params and index, so the parent lays it out
        // where the target was.
        contentParent.layoutParams = target.layoutParams
        targetParent.addView(contentParent, index)
        contentParent.addView(target, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // Inflating against targetParent with attachToRoot false only resolves the layout params.
        // The mask is then added to contentParent with MATCH_PARENT params.
        maskView = LayoutInflater.from(context).inflate(R.layout.layout_mask_white, targetParent, false)
        maskView!!.visibility = View.GONE
        contentParent.addView(maskView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        return target
    }

}
