/*
 * Binds one contract row of a RecyclerView list. The constructor looks up the row's views once,
 * and binderViewHolder fills them from a Contract on every bind. Each bind also queues a land sync
 * on SyncProjectsTask.executor without waiting for it, so the row shows the lands the Contract
 * already holds. With exactly one block, the first land's JSON chooses between a progress ring and
 * an upload or results button, and sets the state text. Clicks, long clicks and button taps go to
 * the ContractViewModelListener passed in.
 */
package com.ralranix.geomatics.survey.component.task

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dinuscxj.progressbar.CircleProgressBar
import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.geomatics.repository.database.task.entity.Contract
import com.ralranix.geomatics.repository.database.task.entity.ContractEntity
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.project.ContractExInfo
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.task.utils.LandUtils
import com.ralranix.geomatics.survey.component.task.utils.SyncProjectsTask
import com.ralranix.geomatics.utils.JsonUtils
import com.ralranix.geomatics.utils.JtsUtils
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

class ContractViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    lateinit var tv_name: TextView
    lateinit var tv_time: TextView
    lateinit var tv_count: TextView
    lateinit var iv_multi_tag: ImageView
    lateinit var tv_address: TextView
    lateinit var tv_area: TextView
    lateinit var iv_type: ImageView


    lateinit var tv_state: TextView
    lateinit var land_progress: CircleProgressBar
    lateinit var ibtn_uploading: ImageButton

    init {
        tv_name = v.findViewById(R.id.tv_contract_name)
        tv_time = v.findViewById(R.id.tv_time)
        tv_count = v.findViewById(R.id.tv_count)
        iv_multi_tag = v.findViewById(R.id.iv_multi_camera_tag)
        tv_address = v.findViewById(R.id.tv_address)
        tv_area = v.findViewById(R.id.tv_area)
        iv_type = v.findViewById(R.id.iv_type)
        tv_state = v.findViewById(R.id.tv_state)
        land_progress = v.findViewById(R.id.land_progress)
        ibtn_uploading = v.findViewById(R.id.ibtn_uploading)

    }

    fun binderViewHolder(item: Contract, position: Int, listener: ContractViewModelListener) {
        // Runs off the main thread and is queued again every time the row is bound, including
        // rebinds while scrolling; a null contract makes the task do nothing.
        SyncProjectsTask.executor.execute {
            item.contract?.apply {
                SyncProjectsTask.syncProjectLands(listOf(this))
            }
        }
        tv_address.text = item.contract?.address ?: ""
        tv_area.text = AreaUnits.getDefault().formatFromStandard(item.contract?.area_size)
        tv_name.text = item.contract?.name
        val bitmapRes = item.contract.getImageRes()
        iv_type.setImageResource(bitmapRes)
        // The !! means the bind only completes for a non-null contract.
        tv_time.text = TimeFormatter.formatTime(item.contract!!.update_at, TimeFormatter.TIME_STYLE.STYLE2)
        // A null block_count counts as 0, which takes the else branch below and shows the count
        // text.
        val count = item.contract?.block_count ?: 0
        tv_count.text = "$count${Res.getString(R.string.contracts_land_count_format_str)}"
        tv_count.text = String.format(Res.getString(R.string.common_format_land_count),count)
        //多光谱标识
        if(item.contract?.project_type == ProjectTypeEnum.MULTISPECTRAL.ordinal){
            iv_multi_tag.visibility = View.VISIBLE
        }else{
            iv_multi_tag.visibility = View.GONE
        }
        // Only a count of exactly 1 gets per-land detail; 0 and every count above 1 show the count
        // text.
        when (count) {
            1 -> {
                //如果地块只有一个，那么就按照地块状态设定文字
                tv_count.visibility = View.GONE
                land_progress.visibility = View.VISIBLE
                ibtn_uploading.visibility = View.GONE
                // With one block but no loaded lands, the state text is hidden and the progress
                // is cleared.
                if (!item.lands.isNullOrEmpty()) {
                    // Only the first land's data JSON is parsed, and unlike getImageRes there is
                    // no try/catch, so a parse error propagates out of the bind.
                    val land = JsonUtils.gson.fromJson(item.lands!![0].data, Land::class.java)
                    // The in-progress window is half-open: a cloudStatus equal to SURVEY's state
                    // is inside it, while one equal to FLIGHT_COMPLETE's state falls to the else
                    // branch.
                    if (land.cloudStatus >= LandCloudState.SURVEY.state && land.cloudStatus < LandCloudState.FLIGHT_COMPLETE.state) {
                        if (land.localStatus > LandLocalState.LOCAL_START.state) {
                            land_progress.visibility = View.GONE
                            ibtn_uploading.visibility = View.VISIBLE
                            ibtn_uploading.setImageResource(R.mipmap.ic_land_data_uploading)
                        } else {
                            land_progress.setProgress(land.getTaskProgress())
                            land_progress.visibility = View.VISIBLE
                            ibtn_uploading.visibility = View.GONE
                        }
                    } else {
                        land_progress.visibility = View.GONE
                        ibtn_uploading.visibility = View.VISIBLE
                        // Outside the window, PASSED gets the results icon and every other state
                        // gets the uploading icon.
                        if(land.cloudStatus == LandCloudState.PASSED.state){
                            ibtn_uploading.setImageResource(R.mipmap.ic_view_results_normal)
                        }else{
                            ibtn_uploading.setImageResource(R.mipmap.ic_land_data_uploading)
                        }
                    }
                    ibtn_uploading.setOnClickListener {
                        listener.onStartCopyFragment(land)
                    }
                    tv_state.apply {
                        visibility = View.VISIBLE
                        text = LandUtils.getLandCloudState(land.cloudStatus)
                    }
                    // Replaces the area text set earlier with the length of the land's points,
                    // formatted in the default length unit.
                    if(land.planingType == PlanningTypeEnum.INSPECT){
                        tv_area.text = LengthUnits.getDefault().formatFromStandard(JtsUtils.getLength(land.points)) //巡检地块显示长度
                    }
                } else {
                    tv_state.visibility = View.GONE
                    land_progress.setProgress(0)
                }
            }
            else -> {
                // Each branch sets the visibility of these views because a recycled holder keeps
                // whatever the previous row set.
                tv_count.visibility = View.VISIBLE
                land_progress.visibility = View.GONE
                ibtn_uploading.visibility = View.GONE
                tv_state.visibility = View.GONE
            }
        }
        // Returning true consumes the long press, so the normal click listener does not also fire.
        itemView.setOnLongClickListener {
            listener.onLongClickListener(item)
            true
        }
        itemView.setOnClickListener {
            listener.onClickListener(item, count)
        }
    }

    /**
     * Picks the plan-type icon. With gsd above 0, planning_type decides; otherwise the type parsed
     * from the description JSON decides. In both cases 1, 2 and 3 map to grid, band and inspect,
     * and anything else maps to the base icon. For example, gsd 5 with planning_type 3 gives the
     * inspect icon, while gsd 0 with a null description reaches the final return and gives the
     * base icon.
     */
    private fun ContractEntity?.getImageRes(): Int {
        val gsd = this?.gsd ?: 0
        var icon = R.mipmap.ic_plan_type_base_large
        if (gsd > 0) {
            val type = this?.planning_type
            return when (type) {
                1 -> {
                    R.mipmap.ic_plan_type_grid_large
                }
                2 -> {
                    R.mipmap.ic_plan_type_band_large
                }
                3 -> { //巡检合同
                    R.mipmap.ic_plan_type_inspect
                }
                else -> {
                    icon
                }
            }
        } else {
            this?.description?.apply {
                // If parsing throws, the catch leaves this default instance in place, and its type
                // then decides the icon.
                var exInfo: ContractExInfo = ContractExInfo()
                try {
                    exInfo = JsonUtils.gson.fromJson(this, ContractExInfo::class.java)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // This return exits getImageRes itself, not just the apply block.
                return when (exInfo.type) {
                    1 -> {
                        R.mipmap.ic_plan_type_grid_large
                    }
                    2 -> {
                        R.mipmap.ic_plan_type_band_large
                    }
                    3 -> {
                        R.mipmap.ic_plan_type_inspect
                    }
                    else -> {
                        icon
                    }
                }
            }
        }
        return icon
    }

    interface ContractViewModelListener {
        fun onStartCopyFragment(land: Land)
        fun onLongClickListener(c: Contract)
        fun onClickListener(c: Contract, count: Int)
    }
}
