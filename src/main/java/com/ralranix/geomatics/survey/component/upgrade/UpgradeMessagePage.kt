/*
 * Fragment that shows a firmware-upgrade message with a close button. create stores the text and
 * an optional close callback as plain properties; initView later puts the text into the layout,
 * and initListener wires the button to the callback.
 */
package com.ralranix.geomatics.survey.component.upgrade

import android.os.Bundle
import android.view.animation.Animation
import android.widget.ImageButton
import android.widget.TextView

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment

class UpgradeMessagePage : BaseFragment() {

    var message: String? = null
    var onCloseListener: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_firmware_update_notify
    }

    override fun initView(savedInstanceState: Bundle?) {
        val textView = requireView().findViewById<TextView>(R.id.tv_message)
        textView.text = message
    }

    override fun initListener() {
        val btnClose = requireView().findViewById<ImageButton>(R.id.btn_close)
        // With no callback set, the button does nothing.
        btnClose.setOnClickListener { onCloseListener?.invoke() }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }

    companion object {

        /**
         * Both values must be set before the view is created, since initView reads message only
         * once.
         */
        fun create(message: String, onCloseListener: (() -> Unit)? = null): UpgradeMessagePage {
            val fragment = UpgradeMessagePage()
            fragment.message = message
            fragment.onCloseListener = onCloseListener
            return fragment
        }

    }

}
