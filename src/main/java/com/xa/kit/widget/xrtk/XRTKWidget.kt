/*
 * Shows an RTK icon for the online or offline state, with a status badge that appears only while
 * online. The badge is stored on its own, so setOnline re-applies it and a badge set while offline
 * appears once the device is back online.
 */
package com.xa.kit.widget.xrtk

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.xdk.R

/**
 * attrs cannot be null, so the widget is built with an attribute set, as when it is inflated from
 * XML.
 */
class XRTKWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private var online = false
    private var badge = NONE

    init {
        LayoutInflater.from(context).inflate(R.layout.xdk_widget_xrtk, this)
    }

    fun setOnline(online: Boolean) {
        this.online = online
        if (online) {
            findViewById<ImageView>(R.id.rtk_icon).setImageResource(R.drawable.xdk_widget_ic_xrtk_online)
        } else {
            findViewById<ImageView>(R.id.rtk_icon).setImageResource(R.drawable.xdk_widget_ic_xrtk_offline)
        }
        setBadge(badge)
    }

    /**
     * The badge is stored even while offline. For example, setBadge(WARNING) when offline keeps
     * the badge hidden, and a later setOnline(true) shows the warning image.
     */
    fun setBadge(badge: Int) {
        this.badge = badge
        findViewById<ImageView>(R.id.rtk_status_icon).visibility = if (online) View.VISIBLE else View.GONE
        if (online) {
            findViewById<ImageView>(R.id.rtk_status_icon).setImageResource(
                when (badge) {
                    OK -> R.drawable.xdk_widget_badge_ok
                    WARNING -> R.drawable.xdk_widget_badge_warning
                    else -> 0
                }
            )
        }
    }

    companion object {
        const val NONE = 0
        const val OK = 1
        const val WARNING = 2
    }
}
