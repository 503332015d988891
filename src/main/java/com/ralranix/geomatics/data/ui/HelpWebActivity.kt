/*
 * Web page screen that opens the URL passed in the OPEN_URL intent extra and otherwise falls back
 * to the base activity's URL. Companion helpers pick the Chinese or English help page for map HD
 * and map 3D from the default locale's language.
 */
package com.ralranix.geomatics.data.ui

import com.ralranix.geomatics.survey.base.BaseWebActivity
import java.util.Locale

class HelpWebActivity : BaseWebActivity() {
    companion object {
        val MAP_HD_HELP_WEB_URL = "https://help.example/survey/map-hd"
        val MAP_HD_HELP_WEB_EN_URL = "https://help.example/survey/map-hd/en"
        val MAP_3D_HELP_WEB_URL = "https://help.example/survey/map-3d"
        val MAP_3D_HELP_WEB_EN_URL = "https://help.example/survey/map-3d/en"
        val OPEN_URL = "open_url"
        fun getMapHDUrl():String{
            val locale = Locale.getDefault()
            // The comparison ignores case and checks only the language, not the region. So both
            // zh-CN and zh-TW get the Chinese page, and any other language, such as fr, gets
            // English.
            return if (locale.language.equals("zh", true)) {
                MAP_HD_HELP_WEB_URL;
            } else {
                MAP_HD_HELP_WEB_EN_URL;
            }
        }

        fun getMap3DUrl():String{
            val locale = Locale.getDefault()
            return if (locale.language.equals("zh", true)) {
                MAP_3D_HELP_WEB_URL;
            } else {
                MAP_3D_HELP_WEB_EN_URL;
            }
        }
    }

    override fun getUrl(): String {
        // A null intent, or an extra that is null or empty, falls through to super.getUrl().
        intent?.let {
            val url = it.getStringExtra(OPEN_URL)
            if (!url.isNullOrEmpty()) {
                return url
            }
        }
        return super.getUrl()
    }
}
