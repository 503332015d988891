/*
 * Shows a list of mount point names and reports the tapped one to listener. data must be set
 * before the view is created, because onViewCreated copies it into a new TextListAdapter. Later
 * changes to data appear only after the view is created again. Taps reach the list through
 * CommonItemTouchListener, which supplies an adapter position. That position is mapped to its
 * string in the current adapter. TextViewHolder shows the activated row in the primary color.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.xdk.common.Res
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.CommonItemTouchListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.DividerItemDecoration
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.OnItemGestureListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SelectableViewHolder
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SimpleDataAdapter

class CorsMountPointFragment : BaseFragment() {

    var listener: OnMountPointListener? = null


    /**
     * Read only in onViewCreated; when it is null, the list stays empty.
     */
    var data: List<String>? = null

    private var adapter = TextListAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rtkbasesetting_fragment_cors_mountpoint, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        // A fresh adapter is filled on every view creation, so recreating the view shows the
        // list once.
        adapter = TextListAdapter()
        data?.apply {
            adapter.addAll(this)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(view.context, RecyclerView.VERTICAL, Res.getColor(R.color.base_color_divider)).apply {
            setCanDrawLast(true)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(dividerItemDecoration)
        // One touch listener on the RecyclerView handles clicks for every row. When no listener is
        // set, a tap is ignored.
        requireView().findViewById<RecyclerView>(R.id.rv_list).addOnItemTouchListener(CommonItemTouchListener(view.context, object : OnItemGestureListener() {

            override fun onItemClick(view: View, position: Int) {
                listener?.apply {
                    // The adapter field is read at tap time, so this resolves against the adapter
                    // created in the most recent onViewCreated.
                    onMountPoint(adapter.getItem(position))
                }
            }
        }))
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
    }

    /**
     * adapter
     */
    class TextListAdapter : SimpleDataAdapter<TextViewHolder, String>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
            return TextViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.rtkbasesetting_item_bluetooth_device, parent, false))
        }

        override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
            // Positions outside 0 until the item count are left unbound, so an out-of-range index
            // never reaches getItem.
            if (position > -1 && position < super.getItemCount()) {
                val data = getItem(position)
                holder.setText(data)
            }
        }

    }

    /**
     * holder
     */
    class TextViewHolder(itemView: View) : SelectableViewHolder(itemView) {

        private val tv_text = itemView.findViewById(R.id.tv_text) as TextView

        fun setText(text: String) {
            tv_text.text = text
        }

        /**
         * Both states set a text color, so a recycled holder cannot keep the color from its
         * earlier row. An activated row is also marked selected.
         */
        override fun setActivated(activated: Boolean) {
            super.setActivated(activated)
            itemView.isSelected = activated
            tv_text.setTextColor(ContextCompat.getColor(itemView.context, if (activated) R.color.rtkbasesetting_primary else R.color.rtkbasesetting_text))
        }
    }

    /**
     * Receives the mount point string exactly as it appears in the list.
     */
    interface OnMountPointListener {
        fun onMountPoint(mountPoint: String)
    }
}
