/*
 * Supplies the fixed page address that BaseWebActivity loads through getUrl.
 */
package com.ralranix.geomatics.survey.component.settings

import com.ralranix.geomatics.survey.base.BaseWebActivity

class Map3DWebActivity  : BaseWebActivity() {
    private val URL:String = "http://192.168.11.76:5008/front/task/Management"

    override fun getUrl(): String {
        return URL
    }
}
