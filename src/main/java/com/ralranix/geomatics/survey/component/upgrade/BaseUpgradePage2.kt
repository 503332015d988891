/*
 * Runs the upgrade for the chosen modules and shows per-module progress. setUpgradeList wraps each
 * DeviceUpgradeInfo in an UpgradeTask row for the adapter. initData then calls start, which pauses
 * the UavDataUpdateLooperManager loop and runs the task that the subclass returns from getTask.
 * Close, Cancel and onPause all call stop, which resumes the loop and cancels the task. Each row
 * shows progress and turns green or red once its status reaches success or one of the failure
 * states.
 */
package com.ralranix.geomatics.survey.component.upgrade

import android.os.Bundle
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.UavDataUpdateLooperManager
import com.ralranix.geomatics.survey.base.BaseSimpleFragment
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.DividerItemDecoration

abstract class BaseUpgradePage2 : BaseSimpleFragment() {
    protected val adapter = FirmwareUpgradeAdapter()
    var listener : OnFirmwareFragmentListener?= null
        protected set
    /**
     * The same instance is handed to the adapter, so changes to its UpgradeTask items appear when
     * the adapter is refreshed.
     */
    var list = arrayListOf<UpgradeTask>()
        protected set

    /**
     * Holds the task from the latest start so that stop can cancel it.
     */
    private var task : SimpleTask<String, Unit>? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_firmware_update_step2
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL, Res.getColor(R.color.base_color_divider)))

        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler_view))
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            stop()
            listener?.onClose()
        }

        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            stop()
            listener?.onClose()
        }
    }

    /**
     * The upgrade begins as soon as data is initialised, with no further user action.
     */
    override fun initData() {
        start()
    }
    /**
     * Leaving the screen cancels the upgrade. After a Close click, stop can therefore run twice,
     * resuming the loop and cancelling each time.
     */
    override fun onPause() {
        super.onPause()
        stop();
    }
    /**
     * The loop is paused before the task runs. If getTask returns null, the loop stays paused
     * until stop is called.
     */
    fun start(){
        UavDataUpdateLooperManager.INSTANCE.pauseLoop()
        task = getTask()
        task?.start()
    }

    fun stop(){
        UavDataUpdateLooperManager.INSTANCE.resumeLoop()
        task?.cancel()
    }

    abstract fun getTask() : SimpleTask<String, Unit>?
    abstract fun getModuleName(type : Int) : String

    /**
     * Replaces the previous rows instead of appending to them.
     */
    open fun setUpgradeList(list: List<DeviceUpgradeInfo>){
        this.list.clear()
        list.forEach {
            this.list.add(UpgradeTask().apply { setData(it) })
        }
        adapter.setNewData(this.list)
    }

    fun setOnFirmwareListener(listener: OnFirmwareFragmentListener?){
        this.listener = listener
    }

    inner class FirmwareUpgradeAdapter : BaseQuickAdapter<UpgradeTask, BaseViewHolder>(R.layout.item_firmware_upgrade_status) {
        override fun convert(helper: BaseViewHolder, item: UpgradeTask) {
            // Progress values are converted to Int for the progress bar.
            helper.setText(R.id.tv_name, "${getModuleName(item.type)} ${item.latestVersion}")
                    .setText(R.id.tv_msg, item.msg)
                    .setProgress(R.id.progressBar, item.progress.toInt(), item.max.toInt())
            // Shows the percentage by default; the status checks below overwrite this text once a
            // row reaches a final state.
            helper.setText(R.id.tv_progress_info, "${item.percent}%")

            // status 9: completed; 10, 11, 12: failed
            if(item.status == UpgradeTask.STATUS_UPGRADE_SUCCESS){
                helper.setTextColor(R.id.tv_progress_info, Res.getColor(R.color.base_color_green))
                helper.setText(R.id.tv_progress_info, Res.getString(R.string.common_status_completed))
            }else if(item.status == UpgradeTask.STATUS_UPGRADE_CANCEL || item.status == UpgradeTask.STATUS_UPGRADE_FAIL || item.status == UpgradeTask.STATUS_UPGRADE_ERROR){
                helper.setTextColor(R.id.tv_progress_info, Res.getColor(R.color.base_color_red))
                helper.setText(R.id.tv_progress_info, Res.getString(R.string.common_status_failed))
            }
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }
}
