/*
 * Shows one Solution as a question line over a numbered RecyclerView of its solution strings. The
 * back button pops to the previous fragment, or closes the activity when this fragment is the
 * root, as it is when an activity opens it from an intent extra.
 */
package com.ralranix.guideandhelper.exceptionhelper.ui.fragment

import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.guideandhelper.exceptionhelper.model.Solution
import com.ralranix.guideandhelper.exceptionhelper.ui.adapter.ExceptionDetailAdapter

class ExceptionDetailFragment : BaseFragment() {

    /**
     * This must be set before the view is built, because initView and initData both read it. It is
     * kept in the saved state, so a fragment the system recreates gets it back.
     */
    lateinit var solution: Solution

    private val adapter: ExceptionDetailAdapter by lazy {
        ExceptionDetailAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment has a saved bundle; a new one keeps the value its creator
        // assigned.
        savedInstanceState?.getSerializable("solution")?.let { solution = it as Solution }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("solution", solution)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_exception_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            if (getPreFragment() != null) {
                pop()
            } else {
                activity?.finish()
            }
        }
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("问题与解答")

        // Uses the same question format as ExceptionsAdapter: the cause is dropped only when it is
        // exactly empty.
        requireView().findViewById<TextView>(R.id.tv_question).text = solution.message + (if (solution.cause == "") "" else ",${solution.cause}") + "?"

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        activity?.run {
            // Keeps the screen on by setting a flag on the activity's window.
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun initData() {
        super.initData()
        // The adapter numbers these strings by their place in this list.
        adapter.addNewData(solution.solution)
    }
}
