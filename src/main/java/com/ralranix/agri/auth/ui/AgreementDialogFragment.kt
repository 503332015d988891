/*
 * Shows a full-screen dialog that cannot be cancelled and fills its text view with agreement text
 * read from the app's assets. The Chinese asset is used when the default locale string contains
 * "zh_CN"; every other locale gets the English one. getTxt lives in the companion object, so it
 * needs only a Context. onViewCreated calls it after onCreateView has set the layout that holds
 * the text view.
 */
package com.ralranix.agri.auth.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xa.xdk.R
import com.ralranix.agri.base.fragment.BaseDialogFragment
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import org.json.JSONException

class AgreementDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * 按照一定的规则,获取协议文本文字
         */
        fun getTxt(context: Context): String {
            val sb = StringBuffer()
            try {
                var assetName = "user_protocols_en.txt"
                // Locale.toString gives forms such as "zh_CN", "zh_CN_#Hans" or "zh_TW", so only
                // mainland Simplified Chinese matches the check below.
                val lang = Locale.getDefault().toString()
                Log.d("AgreementDialogFragment","Locale.getDefault()=${Locale.getDefault()}")
                if (lang.contains("zh_CN")) {
                    assetName = "user_protocols_zh-rCN.txt"
                }

                val inputStream = context.resources.assets.open(assetName)
                val br = BufferedReader(InputStreamReader(inputStream))
                var line: String? = null
                // readLine returns null at end of stream; apply copies each non-null line into
                // line, and every appended line, the last included, ends with "\n".
                while (br.readLine()?.apply { line = this } != null) {
                    sb.append(line).append("\n")
                }
                br.close()

            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // If an asset is missing or a read fails, the stack trace is printed and whatever was
            // read so far is returned, possibly an empty string.
            return sb.toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // This layout supplies the tv_web view that onViewCreated fills.
        setContentView(inflater, R.layout.layout_web)
        setFullScreen(true)
        setCancelable(false)
        return view
    }


    override fun onResume() {
        super.onResume()
        setNavigationIcon(R.drawable.base_ic_back)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Context is non-null here because the fragment is attached during onViewCreated.
        requireView().findViewById<TextView>(R.id.tv_web).text = getTxt(context!!.applicationContext)
    }
}
