/*
 * Full-screen dialog that lists devices through a DevicePickerAdapter and reports the tapped
 * device to listener before it closes. While resumed, it runs a UILooper built with 1000L and this
 * dialog as its callback. On each onUIUpdated call, the optional StatusProvider is given the
 * adapter's device list, and then the whole list is redrawn. Callers fill the list with setData
 * and may attach a StatusProvider and a listener.
 */
package com.xa.xdk.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.xdk.R
import com.xa.xdk.common.utils.UILooper
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.MarginItemDecoration
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.common.provider.device.Device

class DevicePickerDialog : BaseDialogFragment(), UILooper.UIUpdateCallback {

    interface StatusProvider {
        fun update(devices: MutableList<Device>)
        fun stop()
        fun start()
    }

    var statusProvider: StatusProvider? = null

    override fun getLayoutId(): Int {
        return R.layout.xdk_device_picker
    }

    override fun onUIUpdated(updateTime: Long) {
        // The provider is given the list returned by adapter.getData(), and the redraw below runs
        // only after its update has returned.
        statusProvider?.update(adapter.getData() as MutableList<Device>)
        adapter.notifyDataSetChanged()
    }

    var adapter = DevicePickerAdapter.common()
    var uiLooper = UILooper(1000L, this)

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        setFullScreen(true)
        topBar.visibility = View.GONE

        requireView().findViewById<RecyclerView>(R.id.rv_device).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.addItemDecoration(
                MarginItemDecoration(resources.getDimensionPixelSize(R.dimen.base_dimen_padding_2))
            )
            it.adapter = adapter
        }
        adapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                // If getItem yields null the click is ignored; otherwise the listener is told
                // about the device before the dialog is dismissed.
                adapter.getItem(position)?.apply {
                    listener?.onDeviceSelected(this)
                    dismiss()
                }
            }

            override fun onItemChildClick(view: View, position: Int) {
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Here the provider is started before the looper, and in onPause it is stopped after the
        // looper. Looper ticks therefore fall within the provider's running period.
        statusProvider?.start()
        uiLooper.start()
    }

    override fun onPause() {
        super.onPause()
        uiLooper.stop()
        statusProvider?.stop()
    }

    var listener: OnDeviceSelectedListener? = null

    fun setData(devices: MutableList<Device>) {
        adapter.setData(devices)
    }

    interface OnDeviceSelectedListener {
        fun onDeviceSelected(device: Device)
    }
}
