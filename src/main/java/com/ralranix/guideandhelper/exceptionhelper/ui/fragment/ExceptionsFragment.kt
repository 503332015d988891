/*
 * Shows the Solution entries from ExceptionHelper.solutionList in a RecyclerView and opens
 * ExceptionDetailFragment for the tapped one. The lazy adapter is the one instance shared by
 * initView and initData. initView wires up the top bar, the list and the click listener, and
 * initData fills the list, so both calls work on the same adapter.
 */
package com.ralranix.guideandhelper.exceptionhelper.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.guideandhelper.exceptionhelper.ExceptionHelper
import com.ralranix.guideandhelper.exceptionhelper.model.Solution
import com.ralranix.guideandhelper.exceptionhelper.ui.adapter.ExceptionsAdapter

class ExceptionsFragment : BaseFragment() {

    /**
     * Lazy, so initView and initData both reach one ExceptionsAdapter, whichever of them touches
     * it first.
     */
    private val adapter by lazy {
        ExceptionsAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_exceptions
    }

    override fun initView(savedInstanceState: Bundle?) {

        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton()
            .setOnClickListener {
                // Finishes the whole host activity, not only this fragment.
                activity?.finish()
            }

        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("常见问题汇总")

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        adapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                // Throws ClassCastException if the item at this position is not a Solution.
                val itemModel: Solution = adapter.getItem(position) as Solution
                val detailFragment = ExceptionDetailFragment().apply {
                    solution = itemModel
                }
                start(detailFragment)
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            override fun onItemChildClick(view: View, position: Int) {

            }

        })
        // Set on the activity's window and not cleared anywhere in this class, so the screen stays
        // on for as long as that window lives.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun initData() {
        super.initData()
        adapter.addNewData(ExceptionHelper.solutionList)
    }

}
