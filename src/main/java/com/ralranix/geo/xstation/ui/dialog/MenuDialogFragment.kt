/*
 * Shows a list of SimpleMenuItem entries in a sheet with a vertical RecyclerView and a dismiss
 * button. Items added through addMenuItem are kept in menuItems, so ones added before the view
 * exists are handed to the adapter once initView runs. After that, each addition also goes
 * straight to the adapter. Tapping an entry passes it to onMenuItemClickListener and then
 * dismisses the sheet.
 */
package com.ralranix.geo.xstation.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.geo.xstation.R
import com.ralranix.geo.xstation.model.SimpleMenuItem
import com.ralranix.geo.xstation.ui.adapter.MenuAdapter

class MenuDialogFragment : BaseSheetFragment() {

    interface OnMenuItemClickListener {
        fun onMenuItemClick(menuItem: SimpleMenuItem)
    }

    var onMenuItemClickListener: OnMenuItemClickListener? = null

    /**
     * Null until initView creates it, which is why every use goes through a safe call.
     */
    private var menuAdapter: MenuAdapter? = null
    private val menuItems = mutableListOf<SimpleMenuItem>()

    override fun getLayoutId(): Int {
        return R.layout.xstation_dialog_menu
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        val menuRv = container.findViewById<RecyclerView>(R.id.xbox_rv_menu)
        val menuDismissBtn = container.findViewById<Button>(R.id.xbox_btn_menu_dismiss)

        menuDismissBtn.setOnClickListener {
            dismiss()
        }

        menuAdapter = MenuAdapter()
        menuRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        menuRv.adapter = menuAdapter
        // Replays the items that were buffered before the view was built.
        menuAdapter?.addNewData(menuItems)
        menuAdapter?.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                val item = menuAdapter?.getItem(position)
                // Only a non-null item is forwarded, and the sheet is dismissed after the callback
                // returns.
                item?.let {
                    onMenuItemClickListener?.onMenuItemClick(item)
                    dismiss()
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            override fun onItemChildClick(view: View, position: Int) {

            }
        })
    }

    fun addMenuItem(menuItems: List<SimpleMenuItem>) {
        this.menuItems.addAll(menuItems)
        // Before initView this call does nothing, and the items wait in menuItems until the
        // adapter exists.
        menuAdapter?.addNewData(menuItems)
    }

    fun addMenuItem(menuItem: SimpleMenuItem) {
        this.menuItems.add(menuItem)
        menuAdapter?.addLastItem(menuItem)
    }
}
