/*
 * Shows the UAV's modules as a pull-to-refresh list and lets the user start compass calibration.
 * Each resume starts a refresh, and its delegate runs GetUavModulesTask. When that task ends, the
 * list is rebuilt from uav.moduleManager; after a success, FirmwareUpgradeHelperV2 fetches module
 * firmware info and the list is rebuilt again so the new-firmware badges update.
 * updateModuleListView sorts modules by type, folds ESC and radar modules into one group row each,
 * and hands the rows to ModuleAdapter, which draws them through getModuleResource. Calibration
 * commands run on SimpleTask over the local session, and tapping a row opens ModuleInfoSheetDialog
 * for that row.
 */
package com.ralranix.geomatics.survey.component.more.module

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.geomatics.repository.database.ProfileUtil
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.more.DetailFragmentBase
import com.ralranix.geomatics.survey.model.constant.ModuleVersion
import com.ralranix.geomatics.survey.model.uav.ModuleInfo
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.session.task.GetUavModulesTask
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.view.IconView
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.AbstractTask
import com.ralranix.geomatics.utils.executor.SimpleTask
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Locale
import timber.log.Timber

class DetailFragmentModule : DetailFragmentBase() {
    /**
     * Built on first use and shared: initView attaches it to the RecyclerView, initListener
     * registers its click listener, and every list rebuild replaces its data.
     */
    private val adapter: ModuleAdapter by lazy { ModuleAdapter() }
    /**
     * Cleared on every pause so its subscriptions end while the fragment is not in the foreground.
     */
    private val disposables = CompositeDisposable()
    /**
     * Selects which id updateIDText shows, ID_TYPE_SN (0) or ID_TYPE_FCID (1);
     * IdTypeToggleListener flips it between the two.
     */
    internal var idType = 0

    override fun getLayoutId(): Int {
        return R.layout.uav_detail_module
    }

    override fun onResume() {
        super.onResume()
        // Starting the refresh calls the delegate set in initListener, which reloads the modules,
        // so each return to this screen fetches fresh data; this relies on initListener having set
        // that delegate already.
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).beginRefreshing()
    }

    override fun onPause() {
        super.onPause()
        disposables.clear()
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv_modules).isHorizontalFadingEdgeEnabled =
            false
        requireView().findViewById<RecyclerView>(R.id.rv_modules).isVerticalFadingEdgeEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rv_modules).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_modules).addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rv_modules).adapter = adapter
    }

    /**
     * Loads this UAV's stored link keys by serial number, or an empty store if none is saved, and
     * formats the first two entries of each of the four keys in hex. It needs uav.sn to be
     * non-null and each key to hold at least two entries; otherwise it throws.
     */
    fun getLinkKey(): String {
        val keys = ProfileUtil.getObject(
            "UAV",
            uav.sn!!,
            "LINK_KEY",
            DLSLinkKeyStore::class.java
        ) ?: DLSLinkKeyStore()
        return "LinkKeys(app=[${
            Integer.toHexString(
                keys.appKey!![0].toInt()
            )
        }, ${Integer.toHexString(keys.appKey[1].toInt())}], acb=[${
            Integer.toHexString(
                keys.acbKey!![0].toInt()
            )
        }, ${Integer.toHexString(keys.acbKey[1].toInt())}], acs=[${
            Integer.toHexString(
                keys.acsKey!![0].toInt()
            )
        }, ${Integer.toHexString(keys.acsKey[1].toInt())}], arc=[${
            Integer.toHexString(
                keys.arcKey!![0].toInt()
            )
        }, ${Integer.toHexString(keys.arcKey[1].toInt())}])"
    }

    override fun initListener() {
        // Opens the detail sheet for the tapped row, and does nothing if that position has no item
        // or the fragment has no manager.
        adapter.setOnItemClickListener { adapter1, view, i ->
            (adapter1 as ModuleAdapter).getItem(i)?.let {
                fragmentManager?.let { manager ->
                    ModuleInfoSheetDialog().apply { content = it }.show(manager, "ModuleInfo")
                }
            }
        }
        // The false argument turns off the load-more footer, which matches the delegate below
        // declining load-more.
        val holder = BGANormalRefreshViewHolder(view?.context, false)
        Res.setSwipeRefreshText(holder)
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
            .setRefreshViewHolder(holder)
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
            .setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
                override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                    this@DetailFragmentModule.refreshModulesImmediately()
                }

                // Returning false declines load-more, so only pull-down refresh is supported.
                override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                    return false
                }
            })
        requireView().findViewById<IconView>(R.id.btn_fixed).setOnClickListener {
            // Both checks run before any dialog appears, so no calibration is offered without an
            // open local session or while the UAV is in the air.
            val session = SessionManager.getLocalSession()
            if (session == null || !session.isOpened) {
                ToastUtils.showErrorToast("通讯断开")
                return@setOnClickListener
            }
            if (uav.isOnTheAir()) {
                ToastUtils.showToast(R.string.temp_2)
                return@setOnClickListener
            }
            // Factory test builds can pick which of the two compasses to calibrate
            if (Res.getBoolean(R.bool.config_factory_test)) {
                QMUIBottomSheet.BottomListSheetBuilder(context)
                    .addItem("罗盘1（前向雷达）")
                    .addItem("罗盘2（地形模块）")
                    .setOnSheetItemClickListener { dialog, _, position, _ ->
                        dialog.dismiss()
                        // Sheet position 0 maps to compass index 1 and position 1 maps to compass
                        // index 2.
                        when (position) {
                            0 -> calCompass(session, 1)
                            1 -> calCompass(session, 2)
                        }
                    }
                    .build()
                    .show()
                return@setOnClickListener
            }
            // Normal builds ask for confirmation first and then send calCompass without an index;
            // a true reply opens the compass guide dialog.
            Dialogs.warningYesNo(R.string.temp_3).setOnYesClick {
                object : SimpleTask<Boolean>() {
                    override fun run(): Boolean {
                        val cmd = CommandManager.fcCommand.calCompass()
                        // retry(0) sends the command once. A null result is turned into an
                        // exception, so onError shows the failure message and onSuccess is
                        // skipped.
                        return session.call(cmd).setTo(uav.localEndpoint).retry(0).execute()
                            .result ?: throw NullPointerException("cmd response error")
                    }

                    override fun onSuccess(result: Boolean) {
                        if (result) {
                            DialogCompassGuide().show(fragmentManager)
                        } else {
                            ToastUtils.showErrorToast("发送校准指令失败")
                        }
                    }

                    override fun onError(error: Throwable) {
                        ToastUtils.showErrorToast("发送校准指令失败，" + error.message)
                    }
                }.start()
            }.show(fragmentManager)
        }
    }

    /**
     * Sends the indexed calibration command chosen from the factory sheet. Unlike the default
     * path, a true reply only shows a toast and does not open the guide dialog.
     */
    internal fun calCompass(session: ISession, index: Int) {
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val cmd = CommandManager.fcCommand.calCompass2(index)
                return session.call(cmd).setTo(uav.localEndpoint).retry(0).execute()
                    .result ?: throw NullPointerException("cmd response error")
            }

            override fun onSuccess(result: Boolean) {
                if (result) {
                    ToastUtils.showToast("请开始校准罗盘")
                } else {
                    ToastUtils.showErrorToast("发送校准指令失败")
                }
            }

            override fun onError(error: Throwable) {
                ToastUtils.showErrorToast("发送校准指令失败，" + error.message)
            }
        }.start()
    }

    override fun onUpdate(timestamp: Long) {
        // Covers the content with the white mask whenever the UAV is not online.
        whiteMask.setVisible(!isOnline())
    }

    /**
     * Sorts the given list in place by type, then builds the rows. Each ESC or radar module joins
     * its single group, whose row sits where the first such module appears and copies that
     * module's type and versions; every other module gets its own row. Example: types [23, 1, 19,
     * 19] sort to [1, 19, 19, 23] and give three rows: FC, an ESC group with 2 items, and a radar
     * group with 1 item.
     */
    private fun updateModuleListView(list: List<ModuleInfo>) {
        Collections.sort(list, ModuleComparator())
        val list2 = mutableListOf<ModuleDescription>()
        var groupOfEsc: EscModuleGroupDescription? = null
        var groupOfRadar: RadarModuleGroupDescription? = null
        for (info in list) {
            // ESC (0x13) and radar (0x17) modules are shown as one grouped entry each
            if (info.type == 19) {
                if (groupOfEsc == null) {
                    groupOfEsc = EscModuleGroupDescription(getModuleResource(info.type).name)
                        .apply {
                            type = info.type
                            firmwareVersion = info.firmwareVersion
                            hardwareVersion = info.hardwareVersion
                        }
                    list2.add(groupOfEsc)
                }
                groupOfEsc.items.add(info)
            } else if (info.type == 23) {
                if (groupOfRadar == null) {
                    groupOfRadar = RadarModuleGroupDescription(getModuleResource(info.type).name)
                        .apply {
                            type = info.type
                            firmwareVersion = info.firmwareVersion
                            hardwareVersion = info.hardwareVersion
                        }
                    list2.add(groupOfRadar)
                }
                groupOfRadar.items.add(info)
            } else {
                list2.add(
                    ModuleDescription(getModuleResource(info.type).name).apply {
                        id = info.id
                        index = info.index
                        type = info.type
                        port = info.port
                        status = info.status
                        firmwareVersion = info.firmwareVersion
                        hardwareVersion = info.hardwareVersion
                    }
                )
            }
        }
        // Replaces all rows at once, so repeated calls never duplicate entries.
        adapter.setNewData(list2)
    }

    private fun refreshModulesImmediately() {
        // Clears the list before loading so stale rows are not shown while the fetch runs.
        adapter.setNewData(ArrayList())
        GetUavModulesTask(uav)
            .onSuccess(object :
                AbstractTask.Action<List<ModuleInfo>> {
                override fun call(t: List<ModuleInfo>) {
                    // Callbacks can arrive after the fragment is detached, and requireView would
                    // throw then, so they stop early.
                    if (!isAdded) return
                    requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
                        .endRefreshing()
                    // Rows come from the module manager's current contents, not from the task
                    // result t.
                    updateModuleListView(uav.moduleManager.getAll())
                    // Only a successful load goes on to fetch firmware info; the error path just
                    // shows whatever the manager already holds.
                    updateFromServer()
                }
            })
            .onError(object :
                AbstractTask.Action<Throwable> {
                override fun call(t: Throwable) {
                    if (!isAdded) return
                    requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
                        .endRefreshing()
                    updateModuleListView(uav.moduleManager.getAll())
                }
            })
            .start()
    }

    private fun updateFromServer() {
        // Whether firmware info arrives or fails, the list is rebuilt, so ModuleAdapter
        // re-evaluates hasNewFirmware for each row.
        FirmwareUpgradeHelperV2.getModuleFirmware(uav).onSuccess(object :
            AbstractTask.Action<Boolean> {
            override fun call(t: Boolean) {
                if (!isAdded) return
                updateModuleListView(uav.moduleManager.getAll())
            }
        }).onError(object :
            AbstractTask.Action<Throwable> {
            override fun call(t: Throwable) {
                // Logged before the isAdded check so the error is recorded even when the fragment
                // is gone.
                Timber.e(t)
                if (!isAdded) return
                updateModuleListView(uav.moduleManager.getAll())
            }
        }).start()
    }

    /**
     * Writes the summary line for the given id type; any value other than the two constants leaves
     * the text unchanged.
     */
    internal fun updateIDText(idType: Int) {
        when (idType) {
            ID_TYPE_FCID -> {
                // Prefer the id reported by the flight controller module (type 1)
                val fcid = if (uav.moduleManager.contain(1)) {
                    // If a type 1 module exists but its id is null, an empty string is shown
                    // rather than the unknown label.
                    uav.moduleManager.find(1)?.id?.toUpperCase()
                        ?: ""
                } else if (uav.fcId != null) {
                    uav.fcId!!
                } else {
                    Res.getString(R.string.unknown)
                }
                requireView().findViewById<TextView>(R.id.tv_summary).text = String.format(
                    Locale.getDefault(), "FCID: %s", fcid
                )
            }
            ID_TYPE_SN -> {
                val sn = if (uav.sn != null) uav.sn!! else Res.getString(R.string.unknown)
                requireView().findViewById<TextView>(R.id.tv_summary).text = String.format(
                    Locale.getDefault(), "SN: %s", sn
                )
            }
        }
    }

    // Maps a module type code to its display name and online/offline icons
    private fun getModuleResource(type: Int): ModuleResource {
        return when (type) {
            1 -> ModuleResource(
                Res.getString(R.string.uav_detail_module_fc),
                R.mipmap.ic_tab_fc_selected2,
                R.mipmap.ic_module_0x01_offline
            )
            3 -> ModuleResource(
                Res.getString(R.string.uav_gnss),
                R.mipmap.ic_tab_gnss_selected2,
                R.mipmap.ic_module_0x03_offline
            )
            5 -> ModuleResource(
                Res.getString(R.string.uav_detail_module_xlink),
                R.mipmap.ic_tab_link_selected2,
                R.mipmap.ic_module_0x05_offline
            )
            4 -> ModuleResource(
                "IO",
                R.mipmap.ic_tab_io,
                R.mipmap.ic_tab_io_disable
            )
            11 -> ModuleResource(
                Res.getString(R.string.uav_detail_module_sonar),
                R.mipmap.ic_module_0x0b,
                R.mipmap.ic_module_0x0b_offline
            )
            12 -> ModuleResource(
                Res.getString(R.string.module_name_battery),
                R.mipmap.ic_tab_battery_selected2,
                R.mipmap.ic_module_0x0c_offline
            )
            14 -> ModuleResource(
                Res.getString(R.string.uav_detail_module_camera),
                R.mipmap.ic_tab_camera_selected_green2,
                R.mipmap.ic_tab_camera
            )
            19 -> ModuleResource(
                Res.getString(R.string.module_name_0x13),
                R.mipmap.ic_module_0x13,
                R.mipmap.ic_module_0x13_offline
            )
            21 -> ModuleResource(
                Res.getString(R.string.module_name_0x15),
                R.mipmap.ic_module_0x15,
                R.mipmap.ic_module_0x15_disabled
            )
            22 -> ModuleResource(
                Res.getString(R.string.module_name_0x16),
                R.mipmap.ic_module_0x16_2,
                R.mipmap.ic_module_0x16_offline
            )
            23 -> ModuleResource(
                Res.getString(R.string.module_name_0x17),
                R.mipmap.ic_tab_senses_selected2,
                R.mipmap.ic_module_0x17_offline
            )
            // Type 15 and unlisted types use the one-argument constructor, so they get the unknown
            // icons. Unlisted types also append their code in hex: for example, 32 shows as the
            // unknown label followed by "0x20".
            15 -> ModuleResource(Res.getString(R.string.uav_detail_module_debugger))
            else -> ModuleResource(
                Res.getString(R.string.uav_detail_module_unknown) + "0x" + Integer.toHexString(
                    type
                )
            )
        }
    }

    override fun getTabIcon(): Int {
        return R.drawable.geosurvey_selector_tab_fc
    }

    override fun checkProblem() {
        // This tab always reports zero problems.
        problemCount = 0
    }

    private fun convertIp(str: String): String {
        return try {
            val bs = HexString.toBytes(str, " ")
            var ip = "IP:"
            val size: Int = bs.size - 1
            for (i in size downTo 0) {
                ip = ip + (bs[i].toInt() and 0xFF).toString()
                if (i != 0) {
                    ip = "$ip."
                }
            }
            ip
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Row model. It extends ModuleInfo so row fields mirror module fields, and name holds the
     * resolved display name.
     */
    open class ModuleDescription(var name: String) : ModuleInfo() {
        var extends: MutableList<Array<String>> = mutableListOf()
    }

    /**
     * Group row for ESC modules; items collects every ESC module in sorted order.
     */
    class EscModuleGroupDescription(name: String) : ModuleDescription(name) {
        val items = mutableListOf<ModuleInfo>()
    }

    /**
     * Group row for radar modules; it works like the ESC group, with items filled in sorted order.
     */
    class RadarModuleGroupDescription(name: String) : ModuleDescription(name) {
        val items = mutableListOf<ModuleInfo>()
    }

    /**
     * The one-argument form keeps the unknown icons, and the three-argument form replaces both
     * icons.
     */
    class ModuleResource(var name: String) {
        var iconId = R.mipmap.ic_tab_unknown
        var iconDisableId = R.mipmap.ic_tab_unknown_disable

        constructor(
            name: String,
            iconId: Int,
            iconDisableId: Int
        ) : this(name) {
            this.name = name
            this.iconId = iconId
            this.iconDisableId = iconDisableId
        }
    }

    /**
     * Orders rows by ascending type. Modules with equal types keep their relative order because
     * Collections.sort is stable.
     */
    class ModuleComparator : Comparator<ModuleInfo> {
        override fun compare(lhs: ModuleInfo, rhs: ModuleInfo): Int {
            return if (lhs.type > rhs.type) {
                1
            } else if (lhs.type < rhs.type) {
                -1
            } else 0
        }
    }

    inner class ModuleAdapter :
        BaseQuickAdapter<ModuleDescription, BaseViewHolder>(R.layout.main_uav_info_module_item_v3) {
        override fun convert(helper: BaseViewHolder, item: ModuleDescription) {
            // Looks up the name and icons by type for each row drawn; the status and firmware
            // fields come from the row itself.
            val mode = getModuleResource(item.type)
            // The flight controller is always shown as online
            val isOnline = item.status == 0 || item.type == 1
            // GNSS firmware 1.1.0 never shows the new-firmware badge
            var enabled = item.type != 3 || item.firmwareVersion != ModuleVersion.toLong(1, 1, 0)
            // The badge shows only when the GNSS rule passes and the helper reports newer
            // firmware. Example: GNSS at 1.1.0 never shows it, while GNSS at any other version
            // shows it only if hasNewFirmware returns true.
            enabled = enabled && FirmwareUpgradeHelperV2.hasNewFirmware(
                item.type, item.firmwareVersion
            )
            // Offline rows switch to the disabled icon, append the offline label to the name, and
            // use the title text color.
            helper.setImageResource(
                R.id.tv_id,
                if (isOnline) mode.iconId else mode.iconDisableId
            )
                .setText(
                    R.id.tv_name,
                    if (isOnline) mode.name else (mode.name + " " + Res.getString(R.string.main_module_offline))
                )
                .setTextColor(
                    R.id.tv_name,
                    Res.getColor(if (isOnline) R.color.geosurvey_color_text_enabled else R.color.geosurvey_color_text_title)
                )
                .setText(R.id.tv_content, item.firmwareString)
                .setVisible(R.id.iv_new, enabled)
        }
    }

    companion object {
        /**
         * These values match the idType cycle in IdTypeToggleListener: 0, then 1, then back to 0.
         */
        private const val ID_TYPE_SN = 0
        private const val ID_TYPE_FCID = 1
    }
}
