/*
 * Shows a list of SimpleMenuItem entries and reports the tapped item to onMenuItemClickListener
 * before closing itself. The fragment keeps its own menuItems list next to a MenuAdapter that
 * exists only once initView has run. Items added before then are only stored, because menuAdapter
 * is still null, and initView hands the whole stored list to the new adapter. Items added later go
 * to both the list and the adapter. Tapping the separate dismiss area closes the fragment without
 * calling the listener.
 */
package com.xa.kit.widget.xrtk.rover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.xdk.R
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseSheetFragment

class MenuDialogFragment : BaseSheetFragment() {

    private var menuAdapter: MenuAdapter? = null

    /**
     * Holds every item added so far and outlives any single adapter, so a later initView builds
     * the list from it again.
     */
    private val menuItems = mutableListOf<SimpleMenuItem>()

    var onMenuItemClickListener: OnMenuItemClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_menu_dialog
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        menuAdapter = MenuAdapter()
        requireView().findViewById<RecyclerView>(R.id.xdk_rv_menu).apply {
            layoutManager = LinearLayoutManager(
                this@MenuDialogFragment.context, LinearLayoutManager.VERTICAL, false
            )
            adapter = menuAdapter
        }
        // Item spacing comes from a dimension resource, truncated to whole pixels.
        val decoration = ItemSpaceDecoration(
            uiHelper.getDimens(
                R.dimen.base_dimen_item_divider_x
            ).toInt()
        )
        requireView().findViewById<RecyclerView>(R.id.xdk_rv_menu).addItemDecoration(
            decoration
        )
        menuAdapter?.addNewData(this.menuItems)
        menuAdapter?.setOnItemTouchEventListener(
            object : OnItemTouchEventListener {
                override fun onItemClick(view: View, position: Int) {
                    // When getItem returns null for the position, neither the callback nor dismiss
                    // runs.
                    menuAdapter?.getItem(position)?.let {
                        onMenuItemClickListener?.onMenuItemClick(it)
                        dismiss()
                    }
                }

                override fun onItemChildClick(view: View, position: Int) {

                }

                override fun onItemLongClick(view: View, position: Int): Boolean {
                    return false
                }

            }
        )
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        requireView().findViewById<LinearLayout>(R.id.xdk_vg_menu_dismiss)
            .setOnClickListener {
                dismiss()
            }
    }

    interface OnMenuItemClickListener {
        fun onMenuItemClick(menuItem: SimpleMenuItem)
    }

    fun addMenuItem(menuItems: List<SimpleMenuItem>) {
        this.menuItems.addAll(menuItems)
        menuAdapter?.addNewData(menuItems)
    }

    fun addMenuItem(menuItem: SimpleMenuItem) {
        this.menuItems.add(menuItem)
        menuAdapter?.addLastItem(menuItem)
    }
}
