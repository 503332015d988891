/*
 * Lets the user view and change a share code. A number-only text dialog is prefilled with the code
 * last saved in the kit's shared preferences, checked by a validator, then sent to the CORS
 * service inside a SingleTask. The code is stored back under the same preference key, with a
 * success toast, only after the service answers with status 200. Any failure is shown as a toast
 * instead. The key read at the start and the key written on success must match, so that the next
 * opening shows the accepted code.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.text.InputType
import com.xa.kit.widget.item.ButtonSaoItem
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.repo.CorsServiceBuilder
import com.ralranix.agri.rtkbasesetting.repo.RTK
import java.util.Locale

class ShareCodeClickListener(private val settingDialog: RTKSettingV2Dialog) :
    (ButtonSaoItem) -> Unit {
    override fun invoke(it: ButtonSaoItem) {
        val sharedPreHelper = settingDialog.kit.sharedPreHelper
        val code =
            sharedPreHelper.getString("RTK_BASE_SETTING_SHARE_CODE", "")
        val dialog = EditTextDialog()
        dialog.text = code
        dialog.title = settingDialog.getString(R.string.rtkbasesetting_share_code)
        dialog.inputType = InputType.TYPE_CLASS_NUMBER
        dialog.message = settingDialog.getString(R.string.rtkbsaesetting_enter_share_code)
        dialog.applyButtonText = settingDialog.getString(R.string.dialog_ok)
        dialog.textValidator = object : EditTextDialog.Validator { override fun onValidate(text: String): EditTextDialog.Validator.Result? = run setTextValidator@{
            val result = EditTextDialog.Validator.Result()
            if (text.isEmpty()) {
                result.success = false
                result.message =
                    settingDialog.getString(R.string.rtkbasesetting_edittext_error_notnull)
                return@setTextValidator result
            }
            // The share code must be exactly 6 bytes long
            val bytes = text.toByteArray()
            if (bytes.size != 6) {
                result.success = false
                result.message =
                    settingDialog.getString(R.string.rtkbasesetting_share_code_length)
                return@setTextValidator result
            }
            result.success = true
            result
        } }
        dialog.onApplyListener = object : EditTextDialog.OnApplyListener { override fun onApply(text: String) {
            val singleTask: SingleTask<*> = Task.singleTask {
                val corsService = CorsServiceBuilder.build()
                val deviceId =
                    HexString.valueOf(RTK.data.info.deviceId, "").uppercase(Locale.getDefault())
                val customerId = AccountManager.getInstance().user.id.toString()
                // execute() is the blocking Retrofit call, so the request runs inside the task
                // body when the task is started.
                val response = corsService.shareCode(
                    "CORS_SHARE_KEY_PLACEHOLDER",
                    deviceId,
                    customerId,
                    text,
                    24
                ).execute()
                val body = response.body()
                // A failed HTTP reply, a null body or a body status other than 200 all become an
                // exception. Its message carries the body status, or the HTTP code when there is
                // no body.
                if (!response.isSuccessful || body == null || body.status != 200) {
                    throw IllegalStateException("Share code request failed: ${body?.status ?: response.code()}")
                }
                text
            }
                .success { result: String ->
                    settingDialog.safeUI {
                        settingDialog.kit.showToast(settingDialog.getString(R.string.rtkbasesetting_operation_succeed))
                        settingDialog.kit.sharedPreHelper.setString(
                            "RTK_BASE_SETTING_SHARE_CODE",
                            result
                        )
                    }
                }.error { e: Throwable ->
                    settingDialog.safeUI { settingDialog.kit.showToast(settingDialog.getString(R.string.rtkbasesetting_operation_failed, e.message)) }
                }
            // Nothing is sent until start() is called.
            singleTask.start()
        } }
        dialog.show(settingDialog.childFragmentManager)
    }
}
