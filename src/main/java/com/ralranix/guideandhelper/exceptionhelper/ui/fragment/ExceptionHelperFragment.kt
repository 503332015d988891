/*
 * Lists every entry of the shared ExceptionHelper.solutionList in a divided vertical RecyclerView.
 * When the fragment is built with an index, it scrolls to that entry and highlights it through the
 * adapter's selectIndex.
 */
package com.ralranix.guideandhelper.exceptionhelper.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.guideandhelper.exceptionhelper.ExceptionHelper
import com.ralranix.guideandhelper.exceptionhelper.ui.adapter.ExceptionHelperAdapter
import me.yokeyword.fragmentation.SupportFragment

class ExceptionHelperFragment : SupportFragment {

    lateinit var adapter: ExceptionHelperAdapter
    var index = -1

    constructor() : super()

    /**
     * The index lives only in this field, not in the fragment's arguments, so a fragment the
     * system recreates through the no-argument constructor falls back to -1.
     */
    constructor(index: Int) : this() {
        this.index = index
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_exceptionhelper, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LogUtils.d("ExceptionHelper.solutionList.size=${ExceptionHelper.solutionList.size}")
        // The adapter reads the shared list directly, so it shows whatever solutionList holds when
        // the rows are bound.
        adapter = ExceptionHelperAdapter(ExceptionHelper.solutionList)
        requireView().findViewById<RecyclerView>(R.id.rv_helpers).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_helpers).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_helpers).scrollToPosition(index)
        requireView().findViewById<RecyclerView>(R.id.rv_helpers).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // This uses the same position given to scrollToPosition, so the row scrolled to is the one
        // highlighted; -1 leaves every row unselected.
        adapter.selectIndex = index
    }


}
