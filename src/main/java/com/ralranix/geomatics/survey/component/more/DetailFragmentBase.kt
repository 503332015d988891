/*
 * Abstract base for tab pages showing one Uav's details: the inflated view is wrapped in a
 * WhiteMask, onUpdate runs with the current time as soon as the view exists, and
 * support-visibility callbacks set isShow. Subclasses supply the icon, problem check and update
 * logic; uav must be assigned before isOnline runs, or the unset lateinit throws.
 */
package com.ralranix.geomatics.survey.component.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.view.WhiteMask
import com.ralranix.geomatics.ui.base.BaseFragment

abstract class DetailFragmentBase : BaseFragment(), ITabFragment, IProblemVisible, IUpdatable {
    override var problemCount = 0
    lateinit var uav: Uav

    /**
     * 标记当前页面是否显示
     */
    var isShow: Boolean = false
        private set
    val whiteMask = WhiteMask()

    /**
     * 设备是否在线
     */
    open fun isOnline(): Boolean {
        return uav.isOnline()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! makes view creation throw if wrap returns null.
        return whiteMask.wrap(super.onCreateView(inflater, container, savedInstanceState))!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onUpdate(System.currentTimeMillis())
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        isShow = true
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        isShow = false
    }
}
