/*
 * Shows a list of strings in a vertical RecyclerView and reports the string the user taps. The
 * strings come from data, which onViewCreated copies into the fragment's single TextListAdapter.
 * So data must be set before the view is created, and later changes to it are not shown. A touch
 * listener turns a tap into an adapter position, looks the string up in the adapter and passes it
 * to the callback given through setOnMountPoint. TextViewHolder renders each string and recolors
 * it when its activated state changes.
 */
package com.xa.kit.widget.xrtk.station

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xa.kit.widget.xrtk.BaseXRTKFragment
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.CommonItemTouchListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.DividerItemDecoration
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.OnItemGestureListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SelectableViewHolder
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SimpleDataAdapter
import com.xa.xdk.R
import com.xa.xdk.common.Res

class MountPointFragment : BaseXRTKFragment() {
    /**
     * Read only once, in onViewCreated; null leaves the list empty.
     */
    var data: List<String>? = null
    /**
     * Created with the fragment, so it outlives any one view and serves both the bound rows and
     * the click lookups.
     */
    private var adapter = TextListAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_mount_point, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        data?.apply {
            adapter.addAll(this)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_list).setHasFixedSize(true)

        val linearLayoutManager = LinearLayoutManager(
            view.context,
            LinearLayoutManager.VERTICAL, false
        )
        requireView().findViewById<RecyclerView>(R.id.rv_list)
            .layoutManager = linearLayoutManager

        val divider = DividerItemDecoration(
            view.context,
            LinearLayoutManager.VERTICAL,
            Res.getColor(R.color.base_color_divider)
        )
        divider.setCanDrawLast(true)
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(divider)

        requireView().findViewById<RecyclerView>(R.id.rv_list).addOnItemTouchListener(
            CommonItemTouchListener(
                view.context,
                object : OnItemGestureListener() {
                    override fun onItemClick(view: View, position: Int) {
                        // position comes from the touch listener; the looked-up string is dropped
                        // without effect when no callback has been set.
                        onMountPointAction?.invoke(adapter.getItem(position))
                    }
                }
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
    }

    /**
     * Stays null until setOnMountPoint is called and is read only at click time, so it may be set
     * before or after the view exists.
     */
    private var onMountPointAction: ((String) -> Unit)? = null
    /**
     * Returns this so the call can be chained right after construction, e.g.
     * MountPointFragment().setOnMountPoint { ... }.
     */
    fun setOnMountPoint(action: (String) -> Unit): MountPointFragment {
        this.onMountPointAction = action
        return this
    }

    class TextListAdapter :
        SimpleDataAdapter<TextViewHolder, String>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.xdk_station_buletooth_device,
                parent,
                false
            )
            return TextViewHolder(view)
        }

        override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
            // Binds only positions in 0 until itemCount; with 3 items, position 3 or -1 leaves the
            // holder's text as it was.
            if (position > -1 && position < itemCount) {
                val item = getItem(position)
                holder.setText(item)
            }

        }
    }

    class TextViewHolder(itemView: View) : SelectableViewHolder(itemView) {
        private val tv_text = itemView.findViewById<TextView>(R.id.tv_text)

        fun setText(text: String) {
            tv_text.text = text
        }

        /**
         * Mirrors activation into the row's selected state and swaps the text color: primary when
         * activated, the normal text color otherwise.
         */
        override fun setActivated(activated: Boolean) {
            super.setActivated(activated)
            itemView.isSelected = activated
            tv_text.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    if (activated) R.color.base_color_primary else R.color.base_color_text
                )
            )
        }
    }
}
