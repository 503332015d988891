/*
 * Builds a full-screen dialog with an action bar. The subclass layout goes into the ctn_content
 * container, the tv_title text follows the title property, and btn_back dismisses the dialog.
 * title can be set before or after the view exists: onViewCreated copies the stored value into the
 * view, and later sets write straight to it.
 */
package com.ralranix.agri.base.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.xa.xdk.R

//基于AbstractFullScreenDialog 实现带ActionBar的基础对话框
abstract class ActionBarFullScreenDialog : AbstractFullScreenDialog() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //填充基础Dialog
        val parentView = inflater.inflate(R.layout.base_dialog_actionbar, container, false)
        parentView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.base_color_background_dark))
        // getLayoutId returns -1 in AbstractDialog, so a subclass that does not override it shows
        // only the action bar with no content.
        if (getLayoutId() > 0) {
            // With attachToRoot true, the content is added directly into ctn_content instead of
            // being returned as a separate view.
            inflater.inflate(
                getLayoutId(),
                parentView.findViewById(R.id.ctn_content),
                true
            )
        }
        return parentView
    }

    var title: String? = null
        set(value) {
            field = value
            // Only touches the view once it exists; requireView() would throw before onCreateView
            // returns.
            if (view != null) {
                val titleView = requireView().findViewById<TextView>(R.id.tv_title)!!
                titleView.text = value
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleView = requireView().findViewById<TextView>(R.id.tv_title)!!
        titleView!!.text = title

        val backButton = requireView().findViewById<ImageButton>(R.id.btn_back)!!
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@ActionBarFullScreenDialog.dismiss()
            }
        })
    }
}
