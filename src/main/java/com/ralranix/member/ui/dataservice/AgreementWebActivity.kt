/*
 * Picks which of two fixed agreement page addresses getUrl returns, based on the language of the
 * default locale.
 */
package com.ralranix.member.ui.dataservice

import com.ralranix.member.base.BaseWebActivity
import java.util.Locale

class AgreementWebActivity : BaseWebActivity() {

    private val ZH_URL = "https://v2.fw.vendor.example:8077/firmware_system_api/agreement/?uuid=314b166a-d11d-4b47-9919-214ddbb44781"
    private val EN_URL = "https://v2.fw.vendor.example:8077/firmware_system_api/agreement/?uuid=314b166a-d11d-4b47-9919-214ddbb44781&lang=en"

    override fun getUrl(): String {
        return Locale.getDefault().run {
            // Any locale whose language is zh, such as zh_TW, gets ZH_URL; every other language,
            // such as fr, gets EN_URL.
            if (language.equals("zh", true)) ZH_URL else EN_URL
        }
    }

}
