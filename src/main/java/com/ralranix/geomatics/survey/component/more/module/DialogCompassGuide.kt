/*
 * Shows a two-step full-screen compass calibration guide. Each step plays a frame animation set as
 * the ImageView background. The Next button stops the running animation; on step 1 it swaps in the
 * vertical-rotation text, button label and animation and moves to step 2, and on step 2 it closes
 * the dialog.
 */
package com.ralranix.geomatics.survey.component.more.module

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.survey.utils.Res

class DialogCompassGuide : BaseDialogFragment() {

    /**
     * 1 means the first instruction is shown; the first tap sets it to 2, and any tap while it is
     * 2 dismisses.
     */
    var step = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Layout and full-screen mode are set before the base class builds the view that is
        // returned.
        setContentView(inflater, R.layout.dialog_compass_calibration_guide)
        setFullScreen(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Holds whichever animation is running so the button can stop it before replacing it.
     */
    var animationDrawable: AnimationDrawable? = null

    fun initView() {
        setTitle(Res.getString(R.string.uav_module_compass_calibration))
        requireView().findViewById<ImageView>(R.id.iv_uav).apply {
            // The cast throws if the layout's background is not an AnimationDrawable.
            animationDrawable = background as AnimationDrawable
            animationDrawable?.start()
        }
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            // Runs on every tap, including the final one, so no animation keeps running after
            // dismissal.
            animationDrawable?.stop()
            if (step == 1) {
                requireView().findViewById<TextView>(R.id.tv_msg_title).text =
                    getString(R.string.uav_compass_vertical_rotation)
                requireView().findViewById<TextView>(R.id.tv_msg_action).text =
                    getString(R.string.uav_compass_green_light)
                requireView().findViewById<Button>(R.id.btn_next).text =
                    getString(R.string.uav_compass_calibration_complete)
                requireView().findViewById<ImageView>(R.id.iv_uav).apply {
                    // The new drawable replaces the first one, so the stored reference is updated
                    // and started again.
                    background = Res.getDrawable(R.drawable.anim_uav_ver_compass)
                    animationDrawable = background as AnimationDrawable
                    animationDrawable?.start()
                }
                step = 2
            } else {
                dismiss()
            }
        }
    }
}
