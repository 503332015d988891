/*
 * Lists the Solution entries from MembershipExceptionHelper.solutionList on the
 * fragment_exceptions layout and opens ExceptionDetailFragment for a tapped row. Only the title
 * and the data source differ from ExceptionsFragment. initView builds the top bar, the
 * RecyclerView and its click listener, and initData loads the list into the same lazily created
 * adapter.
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
import com.ralranix.guideandhelper.exceptionhelper.MembershipExceptionHelper
import com.ralranix.guideandhelper.exceptionhelper.model.Solution
import com.ralranix.guideandhelper.exceptionhelper.ui.adapter.ExceptionsAdapter

class MembershipExceptionsFragment : BaseFragment() {

    /**
     * Created on first use, so the adapter bound in initView is the one that initData fills.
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
                // Ends the host activity rather than stepping back inside it.
                activity?.finish()
            }

        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("会员问题汇总")

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        adapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                // The cast fails with ClassCastException if an item that is not a Solution sits at
                // this position.
                val itemModel: Solution = adapter.getItem(position) as Solution
                val detailFragment = ExceptionDetailFragment().apply {
                    // The detail screen gets the tapped Solution through its property before
                    // start() is called.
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
        // Keeps the screen on for the whole activity window, and this class never clears the flag.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun initData() {
        super.initData()
        adapter.addNewData(MembershipExceptionHelper.solutionList)
    }

}
