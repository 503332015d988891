/*
 * Shows the current warnings as a grouped list and runs warning collection only while the fragment
 * is resumed. onViewCreated sets up the RecyclerView with a WarningStackAdapter, then observes
 * WarningGroupManager.warningGroup so that each posted group list replaces the adapter's data.
 * onResume registers the manager's broadcast receiver and starts UavProblemCheckManager, and
 * onPause stops both, so warnings broadcast while paused are not collected. The observer is
 * removed in onDestroy.
 */
package com.ralranix.geomatics.survey.component.alarm.warningboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.alarm.checker.UavProblemCheckManager
import com.ralranix.geomatics.survey.view.MarginItemDecoration
import com.ralranix.geomatics.survey.view.NoneTouchRecyclerView
import me.yokeyword.fragmentation.SupportFragment
import timber.log.Timber

class WarningBoardFragment: SupportFragment() {

    private val warningGroupManager = WarningGroupManager

    private lateinit var adapter: WarningStackAdapter

    private val uavProblemManager = UavProblemCheckManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.geosurvey_fragment_warning_board, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(savedInstanceState)

        initSubscribe()
    }

    private fun initView(savedInstanceState: Bundle?) {


        // The view already exists here, so the fragment is attached and context is non-null.
        adapter = WarningStackAdapter(context!!)
        requireView().findViewById<NoneTouchRecyclerView>(R.id.rv_error_stack).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<NoneTouchRecyclerView>(R.id.rv_error_stack).addItemDecoration(MarginItemDecoration(2))
        // With no item animator, frequent group updates redraw rows directly without animated
        // transitions.
        requireView().findViewById<NoneTouchRecyclerView>(R.id.rv_error_stack).itemAnimator = null
        requireView().findViewById<NoneTouchRecyclerView>(R.id.rv_error_stack).adapter = adapter
    }

    private fun initSubscribe() {

        // Observing with the fragment as lifecycle owner delivers updates only while it is
        // started; each update is the manager's own list instance, not a copy.
        warningGroupManager.warningGroup.observe(this, object : Observer<List<WarningGroup>> {
            override fun onChanged(data: List<WarningGroup>?) {

                // The cast holds because the manager always posts its ArrayList; the adapter then
                // keeps that same list by reference.
                adapter.setGroups(data as ArrayList)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        start()
    }

    override fun onPause() {
        super.onPause()

        stop()
    }

    /**
     * Runs on every resume, paired with stop() on pause; registerReceiver first drops any earlier
     * registration, so the receiver is never registered twice.
     */
    private fun start() {
        Timber.d("启动异常检查")
        warningGroupManager.registerReceiver(context!!)

        uavProblemManager.start(context!!)
    }

    /**
     * Unregistering clears the manager's groups through cleanGroup when a receiver was registered;
     * after the first update the adapter's list is that same object, so it is emptied as well.
     */
    private fun stop() {
        Timber.d("关闭异常检查")
        warningGroupManager.unRegisterReceiver(context!!)

        uavProblemManager.stop(context!!)

        adapter.getGroups().clear()
    }

    override fun onDestroy() {
        super.onDestroy()

        Timber.d("onDestroy()")

        // The observer was tied to this lifecycle, so all of this fragment's observers on the
        // shared LiveData are removed here.
        warningGroupManager.warningGroup.removeObservers(this)
    }

}
