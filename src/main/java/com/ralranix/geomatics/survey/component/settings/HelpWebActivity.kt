/*
 * Supplies the fixed video-tutorial address that BaseWebActivity loads through getUrl.
 */
package com.ralranix.geomatics.survey.component.settings

import com.ralranix.geomatics.survey.base.BaseWebActivity

class HelpWebActivity  : BaseWebActivity() {
    private val URL:String = "https://www.survey-help.example/academy/video-tutorial"

    override fun getUrl(): String {
        return URL
    }
}
