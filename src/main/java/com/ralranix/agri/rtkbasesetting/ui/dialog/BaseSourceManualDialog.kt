/*
 * Lets the user type the base station's latitude, longitude and altitude by hand, starting from
 * the values already in RTK.data.rtkConfig. Each field's validation callback flags out-of-range
 * numbers, copies accepted ones into config, and recomputes whether the config button is enabled.
 * Pressing the button passes config to BaseSourceManualApplyLogic.apply with a failure callback
 * and a success callback. Both callbacks move to the UI thread and announce the result through
 * KitSingle.mainKit. On success the dialog is dismissed and then sucessAction runs.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.xa.kit.widget.item.EasyEditTextSaoItem
import com.ralranix.agri.base.widget.dialog.ActionBarFullScreenDialog
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.logic.BaseSourceManualApplyLogic
import com.ralranix.agri.rtkbasesetting.logic.KitSingle
import com.ralranix.agri.rtkbasesetting.model.LocationData
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.SessionManager

/**
 * 修改基准站差分卡基准站机身坐标信息
 */
class BaseSourceManualDialog: ActionBarFullScreenDialog() {
    //配置的经纬度高度
    var config = LocationData()
    //基准站数据session管理者
    private var sessionManager: SessionManager? = null
    //设置成功后的回调
    var sucessAction: (()->Unit)? =null

    val logic = BaseSourceManualApplyLogic()

    override fun getLayoutId(): Int = R.layout.rtkbasesetting_dialog_basesource_manual

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = RTK.session
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context!!
        title = getString(R.string.rtkbasesetting_collect_type_01)
        //初始化默认手动输入经纬度
        val config = RTK.data.rtkConfig
        this.config.lat = config.latitude
        this.config.lng = config.longitude
        this.config.alt = config.altitude

        requireView().findViewById<EasyEditTextSaoItem>(R.id.lat_edit).editMessage = FloatFormat.f7(this.config.lat)

        requireView().findViewById<EasyEditTextSaoItem>(R.id.lng_edit).editMessage = FloatFormat.f7(this.config.lng)

        requireView().findViewById<EasyEditTextSaoItem>(R.id.alt_edit).editMessage = FloatFormat.f1(this.config.alt)
        //设置输入框错误提示及输入校验
        requireView().findViewById<EasyEditTextSaoItem>(R.id.lat_edit)
            .errorTipsMessage = context.getString(R.string.rtkbasesetting_edittext_error_latitude)
        // Returns true only when the text parses to a number outside [-90, 90], leaving config.lat
        // unchanged. For example, "95" returns true, while "45.5" stores 45.5 and returns false.
        // Empty or non-numeric text returns false without storing anything, so config keeps its
        // last accepted value.
        requireView().findViewById<EasyEditTextSaoItem>(R.id.lat_edit).volatileEditError = setVolatileEditError@{
            resetConfigButtonEnable()
            if (it != null && it.toString().isNotEmpty()) {
                it.toString().toDoubleOrNull()?.apply {
                    if (this !in -90.0..90.0) {
                        return@setVolatileEditError true
                    } else {
                        this@BaseSourceManualDialog.config.lat = this
                    }
                }
            }
            return@setVolatileEditError false
        }
        requireView().findViewById<EasyEditTextSaoItem>(R.id.lng_edit)
            .errorTipsMessage = context.getString(R.string.rtkbasesetting_edittext_error_longitude)
        requireView().findViewById<EasyEditTextSaoItem>(R.id.lng_edit).volatileEditError = setVolatileEditError@{
            resetConfigButtonEnable()
            if (it != null && it.toString().isNotEmpty()) {
                it.toString().toDoubleOrNull()?.apply {
                    // Both ends are inclusive, so 180.0 and -180.0 are accepted and stored.
                    if (this !in -180.0..180.0) {
                        return@setVolatileEditError true
                    } else {
                        this@BaseSourceManualDialog.config.lng = this
                    }
                }
            }
            return@setVolatileEditError false
        }
        requireView().findViewById<EasyEditTextSaoItem>(R.id.alt_edit)
            .errorTipsMessage = context.getString(R.string.rtkbasesetting_edittext_error_altitude)?:"海拔范围值应在( -430 到 8844.43 )"
        requireView().findViewById<EasyEditTextSaoItem>(R.id.alt_edit).volatileEditError = setVolatileEditError@{
            resetConfigButtonEnable()
            if (it != null && it.toString().isNotEmpty()) {
                it.toString().toDoubleOrNull()?.apply {
                    // Altitude is accepted from -430 up to 8844.43 inclusive, so 8844.44 returns
                    // true.
                    if (this !in -430.0..8844.43) {
                        return@setVolatileEditError true
                    } else {
                        this@BaseSourceManualDialog. config.alt = this
                    }
                }
            }
            return@setVolatileEditError false
        }

        requireView().findViewById<Button>(R.id.config_button).setOnClickListener {
            // The button is enabled only when all three texts parse within range, so the config
            // passed here holds the values currently shown in the fields.
            logic.apply(this@BaseSourceManualDialog.config,{
                // If the fragment has no activity when the result arrives, neither message nor
                // dialog is shown.
                activity?.runOnUiThread {
                    val tips = getString(R.string.rtkbasesetting_manually_baseline_setting_fail)
                    KitSingle.mainKit?.speak(tips)
                    Dialogs.failureOK().setMessage(tips).show(childFragmentManager)
                }
            }) {
                //保存数据后通知ui界面更新
                activity?.runOnUiThread {
                    KitSingle.mainKit?.speak(getString(R.string.rtkbasesetting_manuall_baseline_setting_succeed))
                    // The dialog is dismissed before sucessAction is invoked, so the caller's
                    // refresh runs after this dialog is gone.
                    dismiss()
                    sucessAction?.invoke()
                }
            }
        }
    }

    /**
     * Enabled only while all three fields hold a number within their ranges.
     */
    private fun resetConfigButtonEnable(){
        val button = requireView().findViewById<Button>(R.id.config_button)
        button.isEnabled = !requireView().findViewById<EasyEditTextSaoItem>(R.id.lat_edit)
            .editMessage.isNullOrEmpty()
                && !requireView().findViewById<EasyEditTextSaoItem>(R.id.lng_edit)
            .editMessage.isNullOrEmpty()
                && !requireView().findViewById<EasyEditTextSaoItem>(R.id.alt_edit)
            .editMessage.isNullOrEmpty()
                && isFieldInRange(R.id.lat_edit, -90.0..90.0)
                && isFieldInRange(R.id.lng_edit, -180.0..180.0)
                && isFieldInRange(R.id.alt_edit, -430.0..8844.43)
    }

    /**
     * Returns false for null, non-numeric or out-of-range text, for example "abc" or "-431", and
     * returns true for "-430".
     */
    private fun isFieldInRange(id: Int, range: ClosedFloatingPointRange<Double>): Boolean =
        requireView().findViewById<EasyEditTextSaoItem>(id).editMessage
            ?.toString()?.toDoubleOrNull()?.let { it in range } == true
}
