/*
 * Shows the modules that have an available firmware update as a checkbox list and collects the
 * user's choice before the upgrade step. The caller fills updateList through setUpdateList before
 * initView, which hands that list to the adapter. Each checkbox click updates checkedList,
 * following the single or multiple selection rule from isSingleChecked. The Upgrade button stays
 * enabled only while checkedList has entries. Close and Upgrade clicks go to the registered
 * listener as onClose and onNext, and the listener can then read the public checkedList.
 */
package com.ralranix.geomatics.survey.component.upgrade

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.common.device.Version
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseSimpleFragment
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.DividerItemDecoration

import java.util.concurrent.CopyOnWriteArrayList

import timber.log.Timber

abstract class BaseUpgradePage1 : BaseSimpleFragment(){
    /**
     * Rows offered for upgrade; setUpdateList only appends to it, and isOldDLSVersion scans it.
     */
    protected val updateList = arrayListOf<DeviceUpgradeInfo>()
    /**
     * The user's current selection. DeviceUpgradeInfo does not override equals, so contains and
     * remove match by object identity, not by key.
     */
    val checkedList = CopyOnWriteArrayList<DeviceUpgradeInfo>()
    protected var listener : OnFirmwareFragmentListener? = null
    protected val adapter = UpdateAdapter()
    override fun getLayoutId(): Int {
        return R.layout.fragment_firmware_update_step1
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL, Res.getColor(R.color.base_color_divider)))

        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler_view))

        Timber.d("updateList=$updateList")

        // The adapter gets the same list instance, so anything added by setUpdateList before this
        // call is shown.
        adapter.setNewData(updateList)

        // Starts disabled because nothing is checked yet; only the checkbox handler turns it back
        // on.
        requireView().findViewById<Button>(R.id.btn_upgrade).isEnabled = false
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            listener?.onClose()
        }

        requireView().findViewById<Button>(R.id.btn_upgrade).setOnClickListener {
            listener?.onNext()
        }
    }

    abstract fun isSingleChecked() : Boolean
    abstract fun getModuleName(item: DeviceUpgradeInfo) : String

    /**
     * Appends without clearing, so calling it twice with the same items lists each of them twice.
     */
    fun setUpdateList(list: List<DeviceUpgradeInfo>){
        this.updateList.addAll(list)
    }

    fun setOnFirmwareListener(listener: OnFirmwareFragmentListener?){
        this.listener = listener
    }

    inner class UpdateAdapter : BaseQuickAdapter<DeviceUpgradeInfo, BaseViewHolder>(R.layout.item_firmware_upgrade_select) {
        override fun convert(vh: BaseViewHolder, item: DeviceUpgradeInfo) {
            vh.setText(R.id.tv_name, getModuleName(item))


            vh.setText(R.id.tv_version, item.currentVersion)
                    .setText(R.id.tv_version_new, item.newVersion)
                    .setChecked(R.id.cb, checkedList.contains(item))
                    .addOnClickListener(R.id.iv_selected)
                    .setOnClickListener(R.id.cb, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Single mode: checking a box first empties the selection, so at most
                            // one item stays selected. A key 14 item is refused while
                            // isOldDLSVersion is true: a toast is shown, the list stays empty and
                            // the rebind unchecks the box.
                            if (isSingleChecked()) {
                                if ((v as CheckBox).isChecked) {
                                    checkedList.clear()
                                    if(item.key == 14){
                                        if(isOldDLSVersion()) {
                                            KitUtil.showToast(getString(R.string.surveymain_upload_xlink))
                                        }else{
                                            checkedList.add(item)
                                        }
                                    }else {
                                        checkedList.add(item)
                                    }
                                    // Redraws every row so that a box checked earlier is shown
                                    // unchecked.
                                    adapter.notifyDataSetChanged()
                                } else {
                                    // Unchecking clears the selection only when this row was the
                                    // selected one.
                                    if (checkedList.contains(item)) {
                                        checkedList.clear()
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                            } else {
                                // Multiple mode adds and removes freely and skips the key 14
                                // version check that single mode applies.
                                if ((v as CheckBox).isChecked) {
                                    Timber.d("check:${item.name}")
                                    checkedList.add(item)
                                } else {
                                    if (checkedList.contains(item)) {
                                        Timber.d("uncheck:${item.name}")
                                        checkedList.remove(item)
                                    }
                                }
                            }

                            // Updated after every click. For example, a refused key 14 item leaves
                            // checkedList empty, so the button stays disabled.
                            requireView().findViewById<Button>(R.id.btn_upgrade).isEnabled = !checkedList.isEmpty()

                        }
                    })
            // The description text is always hidden in this list.
            vh.setGone(R.id.tv_desc, false)
        }
    }

    private fun findHdlsItem() : DeviceUpgradeInfo?{
        checkedList.forEach {
            if(it.key == 5) return it
        }
        return null;
    }
    private fun findHdlsXlinkItem() : DeviceUpgradeInfo?{
        checkedList.forEach {
            if(it.key == 258) return it
        }
        return null;
    }

    // True when a module with key 5 runs firmware older than FW_XLINK_4_4_12
    internal fun isOldDLSVersion(): Boolean {
        // Checks every offered row, not only the selected ones, and returns true at the first key
        // 5 row whose version is below the threshold. If there is no key 5 row, the result is
        // false.
        for (item in updateList) {
            if (item.key == 5) {
                // Turns the version string into a number so the comparison is numeric rather than
                // textual.
                val fwVer = Version.from(item.currentVersion).toLong()
                if (fwVer < ModuleModel.FW_XLINK_4_4_12) {
                    return true
                }
            }
        }
        return false
    }
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }
}
