/*
 * Returns one of two fixed question page addresses from getUrl, chosen by the default locale's
 * language.
 */
package com.ralranix.member.ui.dataservice

import com.ralranix.member.base.BaseWebActivity
import java.util.Locale

class MemberQuestionsActivity : BaseWebActivity() {

    private val ZH_URL = "https://xservice.vendor.example/app/#/serve/xpilot-qa"
    private val EN_URL = "https://xservice.vendor.example/app/#/serve/xpilot-qa/en"

    override fun getUrl(): String {
        return Locale.getDefault().run {
            // The comparison ignores case and region, so zh and zh_CN both get ZH_URL and
            // everything else gets EN_URL.
            if (language.equals("zh", true)) ZH_URL else EN_URL
        }
    }
}
