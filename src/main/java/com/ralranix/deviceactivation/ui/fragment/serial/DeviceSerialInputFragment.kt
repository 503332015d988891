/*
 * Screen where the user types a serial number instead of scanning it. The confirm button and the
 * keyboard search action both trim the text and pass it to the parent's handleQrCode, which does
 * the lookup and picks one of the four navigation overrides here. A text watcher enables the
 * confirm button and shows the clear button only while the field has text. The soft keyboard is
 * shown on each resume and hidden when the view is destroyed. Every navigation starts from the top
 * bar view, using this screen's navi_input_* actions.
 */
package com.ralranix.deviceactivation.ui.fragment.serial

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.navigation.findNavController
import com.blankj.utilcode.util.ToastUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.network.bean.DeviceScanBean
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar

/**
 * 输入串号界面
 */
class DeviceSerialInputFragment : DeviceSerialFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_serial_input
    }

    override fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.btn_sure).setOnClickListener {
            // Trimming makes whitespace-only input count as empty and show the prompt toast; "
            // AB12 " is sent as "AB12".
            val serialNumber = requireView().findViewById<EditText>(R.id.edit_serial).text.trim().toString()
            if(serialNumber.isEmpty()) {
                ToastUtils.showShort(R.string.title_input_serial)
            } else {
                handleQrCode(serialNumber)
            }
        }

        // Only the search action submits; other editor actions are ignored.
        requireView().findViewById<EditText>(R.id.edit_serial).setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val serialNumber = requireView().findViewById<EditText>(R.id.edit_serial).text.trim().toString()
                if (serialNumber.isEmpty()) {
                    ToastUtils.showShort(R.string.title_input_serial)
                } else {
                    handleQrCode(serialNumber)
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }
        requireView().findViewById<EditText>(R.id.edit_serial).addTextChangedListener(object :
            TextWatcher {
            // The length checked here is untrimmed, so spaces alone enable the button, though
            // tapping it then only shows the prompt toast.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.btn_sure).setTextColor(
                        ResUtil.getColor(R.color.serial_input_sure_enable)
                    )
                    // Until the first text change the button stays clickable, because
                    // setOnClickListener made it so; the empty check in the click handler covers
                    // that case.
                    requireView().findViewById<TextView>(R.id.btn_sure).isClickable = true
                    requireView().findViewById<ImageButton>(R.id.btn_delete).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.btn_sure).setTextColor(
                        ResUtil.getColor(R.color.serial_input_sure_disable)
                    )
                    requireView().findViewById<TextView>(R.id.btn_sure).isClickable = false
                    requireView().findViewById<ImageButton>(R.id.btn_delete).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        requireView().findViewById<ActivationTopBar>(R.id.top_bar).setLeftImageListener {
            // The back arrow pops the navigation back stack.
            it.findNavController().popBackStack()
        }
        requireView().findViewById<ImageButton>(R.id.btn_delete).setOnClickListener {
            // Clearing the text fires afterTextChanged, which disables confirm and hides this
            // button.
            requireView().findViewById<EditText>(R.id.edit_serial).setText("")
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from a later screen by back navigation.
        showSoftInput(requireView().findViewById(R.id.edit_serial))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideSoftInput()
    }

    override fun startToActivationCode(bundle: Bundle) {
        startNavigateNoOptions(
            requireView().findViewById<ActivationTopBar>(R.id.top_bar),
            R.id.navi_input_to_activation_code, bundle
        )
    }

    override fun startToDeviceBind(bundle: Bundle) {
        startNavigateNoOptions(
            requireView().findViewById<ActivationTopBar>(R.id.top_bar),
            R.id.navi_input_to_device_bind, bundle
        )
    }

    override fun startToDeviceDetail(bundle: Bundle) {
        startNavigateNoOptions(
            requireView().findViewById<ActivationTopBar>(R.id.top_bar),
            R.id.navi_input_to_device_detail, bundle
        )
    }

    override fun startToActivation(scanBean: DeviceScanBean) {
        // The serial type decides the activation route, and no bundle is passed. If neither check
        // matches, nothing happens.
        if(scanBean.isPSerial()){
            startNavigateNoOptions(
                requireView().findViewById<ActivationTopBar>(R.id.top_bar),
                R.id.navi_input_to_pserial_activate, null
            )
        } else if(scanBean.isCSerial()) {
            startNavigateNoOptions(
                requireView().findViewById<ActivationTopBar>(R.id.top_bar),
                R.id.navi_input_to_cserial_activate, null
            )
        }
    }
}
