/*
 * Returns the text after a URL's last slash; empty or slash-free input gets a timestamped fallback
 * name.
 */
package com.ralranix.cloud.util.download.util

import android.text.TextUtils

class StringUtil {
    companion object {

        fun getFileNameFromUrl(url: String): String {
            return if (!TextUtils.isEmpty(url) && url.contains("/")) {
                url.substring(url.lastIndexOf("/") + 1)
            } else {
                "xag_${System.currentTimeMillis()}"
            }
        }
    }
}
