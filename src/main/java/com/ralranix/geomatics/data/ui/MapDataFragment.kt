/*
 * Hosts a task's data page and swaps a 2D export view and a 3D preview in the same container,
 * building a new child with taskEntity on each switch. initView records itself as INSTANCE so
 * children can call back through instance(), then opens the 2D view.
 */
package com.ralranix.geomatics.data.ui

import android.os.Bundle
import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment

/**
 * 3D数据页
 */
class MapDataFragment : BaseFragment() {
    lateinit var taskEntity: TaskEntity
    private var dataExportFragmentV2: DataExportFragmentV2? = null
    private var map3DPreviewFragment: Map3DPreviewFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_hd_map_data
    }

    override fun initView(savedInstanceState: Bundle?) {
        INSTANCE = this
        switch2DMap()
    }

    /**
     *  切换到2D地图视图
     *
     */
    fun switch2DMap() {
        taskEntity?.let {
            val dataExportFragment = DataExportFragmentV2()
            dataExportFragment.taskEntity = it
            loadRootFragment(R.id.fragment_layout, dataExportFragment)
            showHideFragment(dataExportFragmentV2, map3DPreviewFragment)
        }
    }

    /**
     * 切换到3D地图视图
     *
     */
    fun switch3DMap(mapUrl: String) {
        taskEntity?.let {
            val previewFragment = Map3DPreviewFragment()

            previewFragment.taskEntity = it
            previewFragment.setMap3dUrl(mapUrl)
            loadRootFragment(R.id.fragment_layout, previewFragment)
        }
    }

    companion object {
        /**
         * Holds the latest fragment whose initView ran; instance() throws while it is null.
         */
        private var INSTANCE: MapDataFragment? = null

        fun instance(): MapDataFragment {
            return INSTANCE!!
        }
    }
}
