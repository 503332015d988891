/*
 * Inflates a bottom-sheet row with a name, a value and an optional trailing icon, and keeps
 * references to those three children. Its setters each return the holder, so calls can be chained.
 */
package com.ralranix.geomatics.survey.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ralranix.geomatics.survey.R

class TextItemHolder(container: ViewGroup) : ItemHolder(container) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val root = inflater.inflate(R.layout.info_bottom_sheet_item, container, false)
        tv_name = root.findViewById(R.id.tv_name)
        tv_value = root.findViewById(R.id.tv_value)
        iv_end = root.findViewById(R.id.iv_end)
        return root
    }

    private var tv_name: TextView? = null
    private var tv_value: TextView? = null
    private var iv_end: ImageView? = null

    /**
     * The ?. calls make each setter do nothing until onCreateView has bound the children.
     */
    fun setName(stringRes: Int): TextItemHolder {
        tv_name?.setText(stringRes)
        return this
    }

    fun setName(name: String): TextItemHolder {
        tv_name?.text = name
        return this
    }

    fun setText(text: String): TextItemHolder {
        tv_value?.text = text
        return this
    }

    fun setIcon(iconResId: Int): TextItemHolder {
        // A positive resource id shows the icon. Zero or a negative id hides it with GONE, so it
        // takes no room in the row.
        if (iconResId > 0) {
            iv_end?.setImageResource(iconResId)
            iv_end?.visibility = View.VISIBLE
        } else {
            iv_end?.visibility = View.GONE
        }
        return this
    }
}
