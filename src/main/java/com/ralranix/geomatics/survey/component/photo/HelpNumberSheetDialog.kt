/*
 * Bottom sheet that shows a help phone number. Tapping the number opens the dialer with it filled
 * in, and the cancel text closes the sheet.
 */
package com.ralranix.geomatics.survey.component.photo

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.device.AbstractDeviceSheetDialog

class HelpNumberSheetDialog : AbstractDeviceSheetDialog() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_bottom_sheet_help_number
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_phone_number).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The number is read from the TextView at click time, so whatever text is shown
                // there is what gets dialed.
                val num = requireView().findViewById<TextView>(R.id.tv_phone_number)
                callPhone(num.text.toString())
            }
        })



        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
            }
        })
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     * @param phoneNum 电话号码
     */
    private fun callPhone(phoneNum: String) {
        // ACTION_DIAL only pre-fills the dialer, so no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

}
