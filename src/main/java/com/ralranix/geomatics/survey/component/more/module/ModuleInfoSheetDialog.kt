/*
 * Shows a bottom sheet of rows describing one module, taken from content, which must be set before
 * the view is created. For an ESC group it makes four fixed motor rows and fills them by ESC
 * index. For any other module it shows device id, firmware, hardware and online status. In both
 * cases it then appends each extra name/value pair from extends.
 */
package com.ralranix.geomatics.survey.component.more.module

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.flight.bottomsheet.InfoBottomSheetSimple
import com.ralranix.geomatics.survey.component.more.module.DetailFragmentModule.EscModuleGroupDescription
import com.ralranix.geomatics.survey.component.more.module.DetailFragmentModule.ModuleDescription
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.view.TextItemHolder

import timber.log.Timber

class ModuleInfoSheetDialog : InfoBottomSheetSimple() {
    /**
     * Must be assigned before onViewCreated, because reading it unassigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var content: ModuleDescription

    /**
     * Returns no title resource, because onViewCreated sets title directly.
     */
    override val titleRes: Int
        get() = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (content is EscModuleGroupDescription) {
            title = Res.getString(R.string.module_name_0x13)
            // All four rows are created up front, so a motor not reported still shows its row with
            // the name and no text.
            val m1 = TextItemHolder(listContainer as ViewGroup).setName("M1 电机驱动")
            val m2 = TextItemHolder(listContainer as ViewGroup).setName("M2 电机驱动")
            val m3 = TextItemHolder(listContainer as ViewGroup).setName("M3 电机驱动")
            val m4 = TextItemHolder(listContainer as ViewGroup).setName("M4 电机驱动")
            (content as EscModuleGroupDescription).items.forEach { esc ->
                val escItem = when (esc.index) {
                    1 -> m1
                    2 -> m2
                    3 -> m3
                    4 -> m4
                    else -> null
                }
                escItem?.let {
                    // Only status 0 counts as online; any other value adds the offline label. The
                    // status row below uses the same rule.
                    if (esc.status == 0) {
                        it.setText(esc.firmwareString)
                    } else
                        it.setText("${esc.firmwareString} (${Res.getString(R.string.common_offline)})")
                }
            }
        } else {
            title = Res.getModuleName(content.type)
            TextItemHolder(listContainer as ViewGroup)
                .setName(getString(R.string.uav_module_info_device_id))
                .setText(content.id ?: "")
            TextItemHolder(listContainer as ViewGroup)
                .setName(getString(R.string.uav_module_info_firmware_version))
                .setText(content.firmwareString)
            TextItemHolder(listContainer as ViewGroup)
                .setName(getString(R.string.uav_module_info_hardware_version))
                .setText(content.hardwareString)
            TextItemHolder(listContainer as ViewGroup)
                .setName(Res.getString(R.string.common_status))
                .setText(
                    if (content.status == 0) {
                        Res.getString(R.string.common_online)
                    } else {
                        Res.getString(R.string.common_offline)
                    }
                )
        }
        content.extends.forEach {
            Timber.d("ext: $it")
            // Lists with fewer than two entries are skipped. Elements after the second are
            // ignored.
            if (it.isNotEmpty() && it.size >= 2) {
                TextItemHolder(listContainer as ViewGroup)
                    .setName(it[0])
                    .setText(it[1])
            }
        }
    }
}
