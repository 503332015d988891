/*
 * Hosts the flight-controller emulator panel: setting up its view adds a cross overlay to the host
 * activity's map and loads the saved emulator altitude. Its buttons edit that altitude, start or
 * stop the emulator, or close the panel. Start and stop pass the uav field to FcEmulatorViewModel,
 * and start also passes the map center and the altitude. onPause takes the overlay off the map
 * again, using the same key that initView used to add it.
 */
package com.ralranix.geomatics.survey.component.emulator

import android.os.Bundle
import android.text.InputType
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.map.interfaces.ICrossOverlay
import com.ralranix.geomatics.survey.map.osmdroid.OsmdroidMapFactory
import com.ralranix.geomatics.survey.model.interfaces.IHomeDelegate
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.view.IconView
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.sp.SettingHelper

/**
 * FC仿真器
 */
class FcEmulatorFragment : BaseFragment() {

    private val viewModel: FcEmulatorViewModel by lazy {
        ViewModelProviders.of(this).get(FcEmulatorViewModel::class.java)
    }

    /**
     * The host activity must implement IHomeDelegate and return a non-null map, or the first
     * access to this property throws.
     */
    private val map: IMap by lazy {
        (activity as IHomeDelegate).getMap()!!
    }

    private var centerOverlay: ICrossOverlay? = null

    /**
     * Whoever shows this fragment must set this before start or stop is tapped, or reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var uav: Uav

    /**
     * initView replaces the 183.8 starting value with the stored setting, which is 50 when nothing
     * has been saved.
     */
    var altitude: Double = 183.8

    override fun getLayoutId(): Int {
        return R.layout.main_emulator_fc
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enter) {
            AnimationUtils.loadAnimation(context, R.anim.anim_slide_up)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.anim_slide_down)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        centerOverlay =
            OsmdroidMapFactory.createOverlay(map, ICrossOverlay::class.java)
        // The factory result may be null; then nothing is added and onPause skips the removal.
        if (centerOverlay != null) {
            map.overlayManager.add(
                centerOverlay as IMapOverlay,
                ICrossOverlay::class.java.simpleName
            )
        }

        altitude = SettingHelper.getInstance().getFloat("FC_EMU_ALTITUDE", 50.0f).toDouble()
        requireView().findViewById<TextView>(R.id.tv_uav_altitude).text =
            "${FloatFormat.f1(altitude)}m"
    }

    override fun initListener() {
        requireView().findViewById<FrameLayout>(R.id.btn_uav_altitude).setOnClickListener {
            val builder = QMUIDialog.EditTextDialogBuilder(activity)
            builder.setTitle(Res.getString(R.string.uav_height_info_altitude))
                .setInputType(InputType.TYPE_CLASS_TEXT).addAction(
                    Res.getString(R.string.common_btn_cancel)
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction(
                    Res.getString(R.string.common_btn_ok)
                ) { dialog, index ->
                    val content = builder.editText.text
                    // The input type is plain text, so any string can be typed, but only text that
                    // parses as a Double is accepted: "120.5" is taken, while "", "  " or "abc"
                    // keep the dialog open and show the error toast.
                    if (!content.isNullOrEmpty() && content.isNullOrBlank().not() &&
                        content.toString().toDoubleOrNull() != null
                    ) {
                        dialog.dismiss()
                        altitude = content.toString().toDouble()
                        // The value is stored as a Float, so what is read back later can differ
                        // slightly: 183.8 returns as about 183.8000030517578.
                        SettingHelper.getInstance()
                            .put("FC_EMU_ALTITUDE", altitude.toFloat())
                        requireView().findViewById<FrameLayout>(R.id.btn_uav_altitude)
                            .findViewById<TextView>(R.id.tv_uav_altitude).text =
                            "${FloatFormat.f1(altitude)}m"
                    } else {
                        ToastUtils.showErrorToast("输入不能为空")
                    }
                }
                .create(R.style.GeoSurveyDialog).show()
        }
        requireView().findViewById<IconView>(R.id.btn_fc_emu_start).setOnClickListener {
            // The map center is read at tap time, so the emulated position is wherever the map was
            // panned to.
            viewModel.openFcEmu(map.center, altitude, uav)
        }
        requireView().findViewById<IconView>(R.id.btn_fc_emu_stop).setOnClickListener {
            viewModel.stopFcEmu(uav)
        }
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            close()
        }
    }

    override fun initSubscribe() {

    }


    /**
     * Removal uses the class simple name as its key, matching the key used in initView. Clearing
     * the field makes a later pause skip the removal.
     */
    override fun onPause() {
        super.onPause()
        if (centerOverlay != null) {
            map.overlayManager.remove(ICrossOverlay::class.java.simpleName)
        }
        centerOverlay = null
    }
}
