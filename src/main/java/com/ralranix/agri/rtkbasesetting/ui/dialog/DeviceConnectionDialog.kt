/*
 * Shows a pull-to-refresh list of discovered Bluetooth devices and a row for the current session
 * device with a disconnect button, and turns a tapped row into a new session. Resuming begins a
 * refresh, whose delegate starts discovery on the finder. The finder's callbacks clear the list
 * when a search starts, append each found device, and end the refresh animation when it stops. The
 * list adapter keeps a map keyed by address beside its items, so repeated reports of one device
 * add a single row. Pausing cancels discovery, and selecting a device cancels it as well before
 * the old session is closed and a new one is opened on the chosen device.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.ralranix.agri.base.widget.TextBlockButton
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.util.BluetoothFinder
import com.ralranix.agri.rtkbasesetting.util.BluetoothSessionDevice
import com.ralranix.agri.rtkbasesetting.util.SessionManager
import com.ralranix.agri.rtkbasesetting.widget.ActionBarDialog
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.CommonItemTouchListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.DividerItemDecoration
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.OnItemGestureListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SelectableViewHolder
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SimpleDataAdapter

/**
 * Lets the user pick a nearby Bluetooth device whose name matches the keywords and opens a session
 * on it. The caller must set sessionManager before the view is created, and should set
 * bluetoothAdapter before onActivityCreated, which creates no finder without it.
 */
class DeviceConnectionDialog : ActionBarDialog() {
    override fun getLayoutId(): Int {
        return R.layout.rtkbasesetting_dialog_device_connection
    }

    /**
     * Wires up the list, the pull-down refresh header and the disconnect button, then sets the
     * connected row from the session state; sessionManager must already be set, because the
     * disconnect handler and updateConnectedStatus both read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = getString(R.string.rtkbasesetting_connect)
        // Hidden up front; updateConnectedStatus at the end of this method decides the final
        // visibility.
        requireView().findViewById<LinearLayout>(R.id.vg_connected).visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.btn_disconnect).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                // Refreshes the connected row right after close, so it shows whatever device the
                // session reports afterwards.
                sessionManager.close()
                updateConnectedStatus()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(view.context,LinearLayoutManager.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            DividerItemDecoration(
                view.context, LinearLayoutManager.VERTICAL,
                ContextCompat.getColor(view.context, R.color.base_color_divider)
            )
        )
        // Taps are mapped to an adapter position; a null item at that position is ignored.
        requireView().findViewById<RecyclerView>(R.id.rv_list).addOnItemTouchListener(
            CommonItemTouchListener(view.context, object : OnItemGestureListener() {
                override fun onItemClick(itemView: View, position: Int) {
                    val entity = deviceListAdapter.getItem(position)
                    entity?.also {
                        onSelectBluetoothDevice(it)
                    }

                }
            })
        )
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = deviceListAdapter
        val refreshViewHolder = BGANormalRefreshViewHolder(view.context, false)

        refreshViewHolder.setPullDownRefreshText(getString(R.string.rtkbasesetting_down_search_rtk_devcie))
        refreshViewHolder.setRefreshingText(getString(R.string.rtkbasesetting_search_device))
        refreshViewHolder.setReleaseRefreshText(getString(R.string.rtkbasesetting_search_completed))
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setRefreshViewHolder(refreshViewHolder)
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(object :
            BGARefreshLayout.BGARefreshLayoutDelegate{
            // Each refresh, whether the user pulls down or onResume begins it, starts a new
            // discovery; the list is emptied by the finder's onDiscoveryStarted callback, not
            // here.
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                finder!!.startDiscovery()
            }

            // Returning false declines load-more, so only pull-down refreshing starts any work.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
               return false
            }

        })
        updateConnectedStatus()
    }

    /**
     * Discovery is cancelled and the dialog dismissed first; then the existing session is closed
     * before the new device is assigned and opened.
     */
    private fun onSelectBluetoothDevice(entity:BluetoothDevice){
        finder?.cancelDiscovery()
        dismiss()
        sessionManager.close()
        sessionManager.setDevice(BluetoothSessionDevice(entity))
        sessionManager.open()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without an adapter no finder is created; the null check in onResume then closes the
        // dialog.
        val adapter = bluetoothAdapter ?: return
        // The finder receives the adapter and keywords, and its callbacks drive both the device
        // list and the refresh header.
        finder = BluetoothFinder(
            requireContext(),
            adapter,
            keywords,
            object : BluetoothFinder.Callback{
                // Empties the list, and through the overridden clear also the address map, so each
                // search shows only the devices found in that run.
                override fun onDiscoveryStarted() {
                    iKit.showToast("Bluetooth discovery started")
                    deviceListAdapter.clear()
                    deviceListAdapter.notifyDataSetChanged()
                }

                override fun onDiscoveryStopped() {
                    iKit.showToast("Bluetooth discovery stopped")
                    // Ends the refresh animation that onResume or a pull-down began.
                    requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                }

                override fun onDeviceFound(entity: BluetoothDevice) {
                    deviceListAdapter.add(entity)
                    deviceListAdapter.notifyDataSetChanged()
                }
            }
        )
    }

    /**
     * Stays null when no adapter was set; onResume then dismisses the dialog before any refresh
     * can reach it.
     */
    private var finder : BluetoothFinder? =null

    private val keywords = arrayListOf("RTK","BASE")

    lateinit var sessionManager: SessionManager

    var bluetoothAdapter: BluetoothAdapter? = null

    private var deviceListAdapter = BluetoothDeviceListAdapter()

    /**
     * Every resume starts a fresh search through the refresh layout, which calls the delegate's
     * begin-refreshing method; with no adapter the dialog is dismissed and beginRefreshing is
     * never reached.
     */
    override fun onResume() {
        super.onResume()
        if(null==bluetoothAdapter){
            iKit.showToast("No bluetooth adapter")
            dismiss()
            return
        }

        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).beginRefreshing()
    }

    /**
     * Stops discovery when the dialog leaves the foreground; the next onResume starts a new
     * search.
     */
    override fun onPause() {
        super.onPause()
        finder?.cancelDiscovery()
    }

    /**
     * With a device, shows its description name, enables disconnect and shows the row; with none,
     * clears the text, disables the button and hides the row.
     */
    private fun updateConnectedStatus(){
        if(sessionManager.device!=null){
            requireView().findViewById<TextBlockButton>(R.id.item_connected).text = sessionManager.device!!.description.name
            requireView().findViewById<ImageButton>(R.id.btn_disconnect).isEnabled = true
            requireView().findViewById<LinearLayout>(R.id.vg_connected).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextBlockButton>(R.id.item_connected).text = ""
            requireView().findViewById<ImageButton>(R.id.btn_disconnect).isEnabled = false
            requireView().findViewById<LinearLayout>(R.id.vg_connected).visibility = View.GONE
        }
    }

    class BluetoothDeviceViewHolder(itemView: View):SelectableViewHolder(itemView){
        private val tv_text = itemView.findViewById<TextView>(R.id.tv_text)

        fun setText(text:String){
            tv_text.text = text
        }
    }

    class BluetoothDeviceListAdapter : SimpleDataAdapter<BluetoothDeviceViewHolder,BluetoothDevice>(){
        val hashMap = hashMapOf<String,BluetoothDevice>()

        /**
         * The map is cleared along with the items; otherwise devices from an earlier search would
         * be rejected as duplicates after the list was emptied.
         */
        override fun clear() {
            super.clear()
            hashMap.clear()
        }

        // Skips unnamed devices and devices already listed under the same address
        override fun add(item: BluetoothDevice?) {
            item?.also {
                if(it.name.isNullOrEmpty())return@also
                if(it.address == null)return@also
                if(!hashMap.containsKey(it.address)){
                    super.add(item)
                    hashMap[it.address] = it
                }
            }
        }

        override fun onCreateViewHolder(parent:ViewGroup, viewType:Int):BluetoothDeviceViewHolder{
            return BluetoothDeviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rtkbasesetting_item_bluetooth_device,parent,false))
        }

        override fun onBindViewHolder(holder:BluetoothDeviceViewHolder, position:Int){
            // Out-of-range positions bind nothing.
            if (position<0||position>=itemCount)
                return
            val bean = getItem(position)
            // add only accepts devices with a non-empty name, so every listed item has text to
            // show.
            holder.setText(bean.name)
        }
    }
}
