/*
 * Shows the progress of a route upload: a ring progress bar with its own text, a status message, a
 * summary line, a log list that grows at the bottom, and an error icon with close and cancel
 * buttons. Callers push updates through the public setters. Each setter returns without effect
 * while the fragment is not added, so updates sent before it is attached or after it is detached
 * are dropped. The screen has two states, running and error, which setError switches between;
 * onResume always returns it to running. Taps on the buttons go only to the optional
 * OnTaskCancelListener.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.view.RingProgressBar
import com.ralranix.geomatics.ui.base.BaseFragment

class RouteUploadingProgressDialog : BaseFragment() {

    /**
     * These views are bound in initView. Reading any of them before that runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tv_message: TextView
    private lateinit var progressbar: RingProgressBar
    private lateinit var rv_progress: RecyclerView
    private lateinit var tv_summary: TextView
    private lateinit var iv_error: ImageView
    private lateinit var btn_close: Button
    private lateinit var btn_cancel: Button


    /**
     * Created on first use and kept by the fragment instance, so logged lines stay in it as long
     * as the fragment does.
     */
    private val adapter by lazy { ProgressAdapter() }

    /**
     * Stays null until setOnTaskCancelListener is called; button taps do nothing while it is null.
     */
    private var mOnTaskCancelListener: OnTaskCancelListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_route_uploading

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        tv_message = requireView().findViewById(R.id.tv_message)
        progressbar = requireView().findViewById(R.id.progressbar)
        rv_progress = requireView().findViewById(R.id.rv_progress)
        tv_summary = requireView().findViewById(R.id.tv_summary)
        iv_error = requireView().findViewById(R.id.iv_error)
        btn_close = requireView().findViewById(R.id.btn_close)
        btn_cancel = requireView().findViewById(R.id.btn_cancel)
        progressbar.setProgress(0)

        // The error icon stays hidden until setError(true) is called.
        iv_error.visibility = View.INVISIBLE
        val layoutmanager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Items fill from the bottom, so the newest log line sits at the bottom edge.
        layoutmanager.stackFromEnd = true
        rv_progress.layoutManager = layoutmanager
        rv_progress.adapter = adapter
    }


    override fun initListener() {
        // Close is shown only in the error state (see setError). Its tap is forwarded as onClose.
        btn_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mOnTaskCancelListener?.onClose()
            }
        })
        btn_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mOnTaskCancelListener?.onCancel()
            }
        })
    }

    /**
     * Every resume clears any earlier error display, bringing back the ring and the cancel button.
     */
    override fun onResume() {
        super.onResume()
        setError(false)
    }


    /**
     * Switches between two states. In the error state the icon and close button are shown and the
     * ring and cancel button are hidden; the running state is the reverse.
     */
    fun setError(error: Boolean) {
        if (!isAdded) {
            return
        }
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


    /**
     * Replaces any earlier listener; passing null clears it.
     */
    fun setOnTaskCancelListener(onTaskCancelListener: OnTaskCancelListener?) {
        mOnTaskCancelListener = onTaskCancelListener
    }

    /**
     * onCancel comes from the cancel button in the running state, and onClose from the close
     * button in the error state.
     */
    interface OnTaskCancelListener {
        fun onCancel()
        fun onClose()
    }


    fun setMessage(message: String) {
        if (!isAdded) {
            return
        }
        if (tv_message == null) {
            return
        }
        tv_message.text = message
    }

    /**
     * Appends the line, then scrolls to the last index. For example, after a third line is added,
     * itemCount is 3 and the list scrolls to position 2.
     */
    fun addLogMessage(message: String) {
        if (!isAdded) {
            return
        }
        if (rv_progress == null) {
            return
        }
        adapter.add(message)
        rv_progress.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * The value is passed straight to RingProgressBar, which sets the valid range.
     */
    fun setProgress(progress: Int) {
        if (!isAdded) {
            return
        }
        if (progressbar == null) {
            return
        }
        progressbar.setProgress(progress)
    }

    /**
     * A null message clears the summary to empty text.
     */
    fun setSummary(message: String?) {
        if (!isAdded) {
            return
        }
        if (tv_summary == null) {
            return
        }
        if (message == null) {
            tv_summary.text = ""
        } else {
            tv_summary.text = message

        }
    }

    /**
     * A null value clears the ring's text.
     */
    fun setProgressText(text: String?) {
        if (!isAdded) {
            return
        }
        if (progressbar == null) {
            return
        }
        if (text == null) {
            progressbar.setText("")
        } else {
            progressbar.setText(text)

        }
    }

    /**
     * Keeps log lines in the order they were added and shows each one as a plain TextView built in
     * code.
     */
    class ProgressAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * This list is public and mutable; direct changes need a notify call before the list
         * redraws.
         */
        var list: ArrayList<String> = arrayListOf()


        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // No layout is inflated; each row is a TextView with text size 10.
            return ProgressViewHolder(TextView(parent.context).apply {
                textSize = 10f
                setTextColor(parent.resources.getColor(R.color.geosurvey_color_text_title))
            })
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // This cast holds because onCreateViewHolder creates only ProgressViewHolder
            // instances.
            val progressViewHolder = holder as ProgressViewHolder
            val string = list[position]
            progressViewHolder.setMessage(string)
        }

        fun add(item: String) {
            list.add(item)
            // Each append rebinds the whole list, not just the new row.
            notifyDataSetChanged()
        }

        inner class ProgressViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            /**
             * The item view must be a TextView, which onCreateViewHolder guarantees.
             */
            private val tv_message: TextView = itemView as TextView

            fun setMessage(message: String) {
                tv_message.text = message
            }
        }
    }


}
