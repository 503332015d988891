/*
 * Binds each Solution in sourceList into a row that shows a question built from its code, message
 * and cause, above its solution text. One row can be highlighted: onBindViewHolder marks the item
 * view selected only when its position equals selectIndex.
 */
package com.ralranix.guideandhelper.exceptionhelper.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.guideandhelper.exceptionhelper.model.Solution

class ExceptionHelperAdapter(val sourceList: List<Solution>) : RecyclerView.Adapter<ExceptionHelperAdapter.MyViewHolder>() {

    /**
     * A value of -1 means no row is highlighted; ExceptionHelperFragment sets it to the index it
     * was opened with.
     */
    var selectIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.exceptionhelper_item, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {

        return sourceList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Blank parts are skipped and the text always ends with "?". For example, code "E1", an
        // empty message and cause "x" give "问题：\n错误码:E1,x?".
        val descriptionBuilder = StringBuilder()
        descriptionBuilder.append("问题：\n")
        if (!sourceList[position].code.isNullOrEmpty()) {
            descriptionBuilder.append("错误码:" + sourceList[position].code + ",")
        }
        if (!sourceList[position].message.isNullOrEmpty()) {
            descriptionBuilder.append(sourceList[position].message + ",")
        }
        if (!sourceList[position].cause.isNullOrEmpty()) {
            descriptionBuilder.append(sourceList[position].cause)
        }
        holder.tv_description.text = descriptionBuilder.append("?").toString()

        holder.tv_solution.text = "解决方法:\n" + sourceList[position].solution

        LogUtils.d("selectIndex=$selectIndex,position=$position")
        // Every branch sets isSelected, because holders are reused and a recycled row would
        // otherwise keep the highlight of the item it showed before.
        if (selectIndex != -1) {
            if (selectIndex == position) {
                holder.holderView.isSelected = true
            } else {
                holder.holderView.isSelected = false
            }
        } else {
            holder.holderView.isSelected = false
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var holderView: View = itemView
        var tv_description: TextView = itemView.findViewById(R.id.tv_description)
        var tv_solution: TextView = itemView.findViewById(R.id.tv_solution)
    }
}
