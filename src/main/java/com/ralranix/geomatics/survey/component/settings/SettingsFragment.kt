/*
 * Builds a settings screen as a grouped list of items: area unit choice, map tile cache clearing,
 * guide reset, no-fly, team switching, about, debug-only switches and logout. Each item is created
 * in initView with its detail text or switch state read from SettingHelper, AccountManager or
 * AreaUnits, then attached to sections whose click lambdas open dialogs or start tasks. Switch
 * items save changes through their own listeners, separate from the section click lambdas. The
 * tile cache size is measured in a SimpleTask on every resume and after each purge, then shown in
 * megabytes on itemMapCache. Picking an area unit saves it, reinitializes the unit helpers and
 * restarts MainActivity in a fresh task.
 */
package com.ralranix.geomatics.survey.component.settings

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.alibaba.android.arouter.launcher.ARouter
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.intefaces.IAccountManager
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.geomatics.survey.MainActivity
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.interfaces.IHomeDelegate
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.ralranix.geomatics.utils.sp.SettingHelper
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits
import com.dorravia.support.unit.VolumeUnits

import java.io.File

import kotlinx.android.synthetic.main.fragment_settings.*

import org.osmdroid.tileprovider.MapTileProviderBase
import org.osmdroid.tileprovider.modules.IFilesystemCache
import org.osmdroid.tileprovider.modules.SqlTileWriter
import org.osmdroid.views.MapView

class SettingsFragment : BaseFragment() {
    /**
     * Resolved on first read by casting the host activity to IHomeDelegate; both the cast and the
     * non-null assertion throw if the host is not one or returns no map. Only the cache-purge task
     * reads it.
     */
    internal val map: IMap by lazy {
        (activity as IHomeDelegate).getMap()!!
    }

    /**
     * Style handed to create() for the area unit dialog.
     */
    private var mCurrentDialogStyle = com.qmuiteam.qmui.R.style.QMUI_Dialog

    /**
     * Kept as a field because the tasks in onResume and the purge click write to it. Being
     * lateinit, any access before initView assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var itemMapCache: QMUICommonListItemView

    override fun getLayoutId(): Int = R.layout.fragment_settings

    override fun initView(savedInstanceState: Bundle?) {
        topbar.addLeftBackImageButton().setOnClickListener { pop() }
        topbar.setTitle(getString(R.string.settings_title))

        val itemAreaUnit = groupListView.createItemView(getString(R.string.settings_area_unit_title)).apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
            orientation = QMUICommonListItemView.HORIZONTAL
            // Read once when the view is built; a new choice restarts MainActivity rather than
            // updating this text.
            detailText = AreaUnits.getDefault().name
        }
        val itemRtkCheck = groupListView.createItemView("RTK").apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_SWITCH
            // The stored state is applied before the listener is attached, so this initial
            // assignment does not write back to SettingHelper.
            switch.isChecked = SettingHelper.getRTKCheckEnable()

            switch.setOnCheckedChangeListener { _, isChecked ->
                SettingHelper.setRTKCheckEnable(isChecked)
            }
        }

        val itemConfigWanNeng = groupListView.createItemView("万能配对").apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_SWITCH
            switch.isChecked = SettingHelper.getConfigEveryWhereEnable()

            switch.setOnCheckedChangeListener { _, isChecked ->
                SettingHelper.setConfigEveryWhereEnable(isChecked)
            }
        }
        val itemResetBeginGuide = groupListView.createItemView(getString(R.string.surveymain_setting_item_reset_begin_guide)).apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
            orientation = QMUICommonListItemView.HORIZONTAL
        }

        val itemEmulator = groupListView.createItemView("APP模拟器").apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_SWITCH
            switch.isChecked = SettingHelper.getAPPEmulatorEnable()

            switch.setOnCheckedChangeListener { _, isChecked ->
                SettingHelper.setAPPEmulatorEnable(isChecked)
            }
        }

        val itemCameraCmd = groupListView.createItemView("相机指令").apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_SWITCH
            switch.isChecked = SettingHelper.getCameraCmdEnable()

            switch.setOnCheckedChangeListener { _, isChecked ->
                SettingHelper.setCameraCmdEnable(isChecked)
            }
        }

        val itemMeshId = groupListView.createItemView("MeshId").apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
            orientation = QMUICommonListItemView.HORIZONTAL
            val defaultMeshId = 123L
            // Shows the long stored under "current_mesh_ID", or 123 when nothing is stored under
            // that key.
            this.detailText = SettingHelper.getInstance().getLong("current_mesh_ID", defaultMeshId).toString()
        }

        val itemTunnel = groupListView.createItemView("信道").apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
            orientation = QMUICommonListItemView.HORIZONTAL
            // 默认使用信道6
            val defaultTunnel = 6
            this.detailText = SettingHelper.getInstance().getInt("current_channel", defaultTunnel).toString()
        }

        itemMapCache = groupListView.createItemView(getString(R.string.settings_remove_map_catch_title)).apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_NONE
            orientation = QMUICommonListItemView.HORIZONTAL
            // Placeholder until a size task reports; onError puts it back.
            detailText = "NA"
        }

        val itemNoFly = groupListView.createItemView(getString(R.string.settings_no_fly_title)).apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        }

        val itemSwitchTeam = groupListView.createItemView(getString(R.string.settings_switch_team_title)).apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
            orientation = QMUICommonListItemView.HORIZONTAL
            // Team name is read once at view creation.
            detailText = AccountManager.getInstance().myTeam.name
        }

        val itemUpgradeWizard = groupListView.createItemView(getString(R.string.settings_communication_upgrade_wizard)).apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        }

        val itemAbout = groupListView.createItemView(getString(R.string.settings_about_title)).apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        }

        val itemQuit = groupListView.createItemView(getString(R.string.settings_quit_title)).apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_NONE
            textView.setTextColor(Res.getColor(R.color.base_color_red))
        }

        QMUIGroupListView.newSection(context)
                .addItemView(itemAreaUnit) { showAreaDialog() }
                .addItemView(itemMapCache) {
                    // The loading dialog is shown before the task starts; both onSuccess and
                    // onError dismiss it.
                    val qmuiTipDialog = QMUITipDialog.Builder(context)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord(getString(R.string.settings_remove_map_catch_alert))
                            .create()
                    qmuiTipDialog.show()
                    object : SimpleTask<Long>() {
                        override fun run(): Long {
                            val mapView = map.view as MapView
                            val tileProvider: MapTileProviderBase = mapView.getTileProvider()
                            val mTileWriter: IFilesystemCache = tileProvider.getTileWriter()
                            // Only an SqlTileWriter is purged, first for the "satellite" source
                            // name, then with the no-argument purge; other writer types skip
                            // straight to the in-memory clear.
                            if (mTileWriter is SqlTileWriter) {
                                val sqlTileWriter = mTileWriter as SqlTileWriter?
                                sqlTileWriter!!.purgeCache("satellite")
                                sqlTileWriter.purgeCache()
                            }
                            // Clears the provider's in-memory tiles as well, and the cache file is
                            // measured only after both steps.
                            mapView.getTileProvider().clearTileCache()
                            return getCacheSize()
                        }

                        override fun onSuccess(aLong: Long) {
                            qmuiTipDialog.dismiss()
                            // Bytes are divided by 1024 × 1024, so 5,242,880 bytes become 5.0
                            // before FloatFormat turns the value into text.
                            itemMapCache.detailText = "${FloatFormat.f1((aLong/(1024.0*1024.0)))} MB"
                        }

                        override fun onError(error: Throwable) {
                            qmuiTipDialog.dismiss()
                            // Falls back to "clear error" when the throwable carries no message.
                            ToastUtils.showToast(error.message ?: "clear error")
                            itemMapCache.detailText = "NA"
                        }

                    }.start()

                }
                .addTo(groupListView)

        QMUIGroupListView.newSection(context)
                .addItemView(itemResetBeginGuide) {
                    // The toast is shown before the reset call runs.
                    ToastUtils.showToast(R.string.main_setting_reset_success)
                    SettingHelper.resetGuide()
                }
                .addItemView(itemNoFly) {
                    NoFlyManagerFragmentV2().show(fragmentManager)
                }
                .addItemView(itemSwitchTeam) {
                    fragmentManager?.let {
                        // The route's result is shown as a dialog only when it is a
                        // DialogFragment; any other result is ignored here, and nothing happens
                        // when fragmentManager is null.
                        val bd = ARouter.getInstance().build("/auth/teamManage").navigation()
                        (bd as? DialogFragment)?.show(it, "teamManager")
                    }

                }
                .addItemView(itemAbout) {
                    fragmentManager?.let {
                        AboutDialogFragment().show(it, "ABOUT_DIALOG")
                    }
                }
                .addTo(groupListView)

        // This section is added only when the config_debug boolean resource is true. Its items act
        // through the switch listeners set above, so their click lambdas do nothing.
        if (Res.getBoolean(R.bool.config_debug)) {
            QMUIGroupListView.newSection(context)
                    .addItemView(itemEmulator) {

                    }
                    .addItemView(itemCameraCmd) {

                    }
                    .addItemView(itemRtkCheck) {
                    }
                    .addItemView(itemConfigWanNeng) {

                    }
                    .addTo(groupListView)
        }

        QMUIGroupListView.newSection(context)
                .addItemView(itemQuit) {
                    this.context?.let { ctx ->
                        Dialogs.warningYesNo(R.string.settings_quit_dialog_title)
                                .setOnYesClick {
                                    // Order matters: log out with the context, open the login
                                    // route, then finish the host activity so that Back does not
                                    // lead back into the logged-in screens.
                                    val account: IAccountManager = AccountManager.getInstance()
                                    account.logout(ctx)
                                    ARouter.getInstance().build("/auth/login").navigation()
                                    activity?.finish()
                                }.show(fragmentManager)
                    }

                }
                .addTo(groupListView)
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so the size shown is fresh after the user comes back to this
        // screen.
        object : SimpleTask<Long>() {
            override fun run(): Long {
                return getCacheSize()
            }

            override fun onSuccess(aLong: Long) {
                itemMapCache.detailText = "${FloatFormat.f1((aLong/(1024.0*1024.0)))} MB"
            }

            override fun onError(error: Throwable) {
                itemMapCache.detailText = "NA"
            }
        }.start()
    }

    private fun showAreaDialog() {
        // mapOf keeps insertion order, so unitNames is M2, MU, HA and a clicked index maps back to
        // the same key; for example, a default of HA checks index 2. A default name outside these
        // three makes indexOf return -1.
        val areaUnits = mapOf(
                AreaUnits.M2.name to AreaUnits.M2.id,
                AreaUnits.MU.name to AreaUnits.MU.id,
                AreaUnits.HA.name to AreaUnits.HA.id)

        val unitNames = areaUnits.keys.toTypedArray()
        val index = unitNames.indexOf(AreaUnits.getDefault().name)

        val builder = QMUIDialog.CheckableDialogBuilder(activity)
        builder.setCheckedIndex(index).addItems(unitNames) { di, i ->
            di.dismiss()
            // The unit id is looked up by the clicked name and cast to String before saving.
            AreaUnits.save(context, areaUnits[unitNames[i]] as String)

            restartActivity()
        }
                .create(mCurrentDialogStyle).show()
    }

    /**
     * The unit helpers are reinitialized from the application first so that the new screens read
     * the saved unit. NEW_TASK with CLEAR_TASK then ends every activity in the current task, this
     * one included, and makes the new MainActivity the root.
     */
    private fun restartActivity() {
        //重新初始化工具类
        AreaUnits.init(KitUtil.app)
        LengthUnits.init(KitUtil.app)
        VolumeUnits.init(KitUtil.app)
        SpeedUnits.init(KitUtil.app)

        val intent = Intent(activity, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity?.startActivity(intent)
    }

    internal fun getCacheSize(): Long {
        // Makes sure the tile cache directory exists; the result of mkdirs is ignored, and it is
        // false when the directory is already there.
        org.osmdroid.config.Configuration.getInstance().osmdroidTileCache.mkdirs()
        val rpath =
           org.osmdroid.config.Configuration.getInstance().osmdroidTileCache.absolutePath + File.separator + "cache.db"
        // Only the cache.db file in that directory is measured, and a missing file counts as 0
        // bytes.
        val file: File = File(rpath)
        return if (file.exists()) {
            file.length()
        } else {
            0
        }
    }

    /**
     * Pops this fragment and returns true, so the back press is not handled again elsewhere.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }
}
