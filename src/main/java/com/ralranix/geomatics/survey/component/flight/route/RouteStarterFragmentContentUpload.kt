/*
 * Shows the progress of a route upload through a ring progress bar with text, a scrolling log
 * list, a message line, a summary line and Cancel and Close buttons. onCreateView inflates the
 * layout, binds the views and then attaches the click listeners. After that, the upload's owner
 * updates the screen through the public setters. Each setter does nothing while the fragment is
 * not added, but setError still stores its flag so that onResume can apply it again. Button clicks
 * go to an optional OnTaskCancelListener.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.view.RingProgressBar

@Suppress("PrivatePropertyName")
class RouteStarterFragmentContentUpload : Fragment() {
    /**
     * Receives Cancel and Close clicks; while it is null, the buttons do nothing.
     */
    private var mOnTaskCancelListener: OnTaskCancelListener? = null
    /**
     * Holds the last state passed to setError, and is kept even while the fragment is detached.
     */
    private var mError = false
    private val adapter by lazy {
        ProgressAdapter()
    }

    private lateinit var progressbar: RingProgressBar
    private lateinit var iv_error: ImageView
    private lateinit var rv_progress: RecyclerView
    private lateinit var tv_message: TextView
    private lateinit var tv_summary: TextView
    private lateinit var btn_cancel: Button
    private lateinit var btn_close: Button


    val layoutId: Int
        get() = R.layout.main_route_uploader

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base Fragment returns null here unless a layout was passed to its constructor, so a
        // blank View is the fallback when no positive layout id is given.
        var view = super.onCreateView(inflater, container, savedInstanceState)
        if (view == null) {
            view = View(context)
        }
        val id = this.layoutId
        if (id > 0) {
            view = inflater.inflate(id, container, false)
        }
        // initView must run before initListener, because the listeners are set on the lateinit
        // buttons that initView assigns.
        initView(view!!)
        initListener()
        return view
    }

    fun initView(view: View) {
        progressbar = view.findViewById(R.id.progressbar)
        iv_error = view.findViewById(R.id.iv_error)
        rv_progress = view.findViewById(R.id.rv_progress)
        tv_message = view.findViewById(R.id.tv_message)
        tv_summary = view.findViewById(R.id.tv_summary)
        btn_cancel = view.findViewById(R.id.btn_cancel)
        btn_close = view.findViewById(R.id.btn_close)


        progressbar.setProgress(0)
        iv_error.visibility = View.INVISIBLE
        val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Stacks items from the bottom, so a short log sits against the bottom edge of the list.
        manager.stackFromEnd = true
        rv_progress.layoutManager = manager
        rv_progress.adapter = adapter
    }

    fun initListener() {
        btn_close.setOnClickListener {
            mOnTaskCancelListener?.onClose()
        }
        btn_cancel.setOnClickListener {
            mOnTaskCancelListener?.onCancel()
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume re-applies the last reported state: in progress, or failed.
        setError(mError)
    }

    fun setError(error: Boolean) {
        mError = error
        if (!isAdded) {
            return
        }
        // The two states exclude each other: on error, only the error icon and Close are shown;
        // otherwise, the ring progress and Cancel are shown.
        if (error) {
            iv_error.visibility = View.VISIBLE
            progressbar.visibility = View.INVISIBLE
            btn_cancel.visibility = View.INVISIBLE
            btn_close.visibility = View.VISIBLE
        } else {
            iv_error.visibility = View.INVISIBLE
            progressbar.visibility = View.VISIBLE
            btn_cancel.visibility = View.VISIBLE
            btn_close.visibility = View.INVISIBLE
        }
    }

    fun setOnTaskCancelListener(onTaskCancelListener: OnTaskCancelListener?) {
        mOnTaskCancelListener = onTaskCancelListener
    }

    fun setMessage(message: String) {
        if (!isAdded) {
            return
        }
        tv_message?.text = message
    }

    fun addLogMessage(message: String) {
        if (!isAdded) {
            return
        }
        rv_progress?.let {
            adapter.add(message)
            // Scrolls to the entry just added; with three entries, that is position 2.
            rv_progress.scrollToPosition(adapter.itemCount - 1)
        }
    }


    fun setProgress(progress: Int) {
        if (!isAdded) {
            return
        }
        progressbar?.let {
            progressbar.setProgress(progress)
        }
    }

    fun setSummary(message: String?, onClick: (View.() -> Unit)?) {
        if (!isAdded) {
            return
        }
        tv_summary?.let {
            if (onClick != null) {
                tv_summary.setTextColor(Color.RED)
                // Assigning flags replaces every paint flag, including anti-aliasing, which is why
                // isAntiAlias is set again right after.
                tv_summary.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                tv_summary.paint.isAntiAlias = true
                tv_summary.setOnClickListener {
                    // The handler runs with tv_summary as its receiver.
                    onClick.invoke(tv_summary)
                }
            } else {
                // An opaque dark grey in ARGB; toInt keeps the bit pattern, so the Int is
                // negative.
                tv_summary.setTextColor(0xFF333333.toInt())
                tv_summary.paint.flags = 0
                tv_summary.setOnClickListener(null)
                tv_summary.paint.isAntiAlias = true
            }
            // A null message clears the summary text instead of leaving the previous text in
            // place.
            if (message == null) {
                tv_summary.text = ""
            } else {
                tv_summary.text = message
            }
        }
    }

    fun setProgressText(text: String?) {
        if (!isAdded) {
            return
        }
        progressbar?.let {
            if (text == null) {
                progressbar.setText("")
            } else {
                progressbar.setText(text)
            }
        }
    }

    interface OnTaskCancelListener {
        fun onCancel()
        fun onClose()
    }

    /**
     * Keeps log lines in the order they were added. Each row is a plain TextView at 10 sp, so
     * there is only one view type and the cast in onBindViewHolder always holds.
     */
    class ProgressAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var list: ArrayList<String> = arrayListOf()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = TextView(parent.context)
            view.textSize = 10f
            view.setTextColor(parent.resources.getColor(R.color.geosurvey_color_text_title))
            return ProgressViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val h = holder as ProgressViewHolder
            val data = list[position]
            h.setMessage(data)
        }

        fun add(item: String) {
            list.add(item)
            // Rebinds the whole list on each append, not only the new row.
            notifyDataSetChanged()
        }

        inner class ProgressViewHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView) {
            private val tv_message = itemView as TextView

            fun setMessage(message: String) {
                tv_message.text = message
            }

        }

    }
}
