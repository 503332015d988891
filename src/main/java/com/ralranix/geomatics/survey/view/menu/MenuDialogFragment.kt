/*
 * A sheet dialog that lists menu items and reports the one tapped. Items added before the view
 * exists are kept in menuItems and handed to the adapter when initView creates it. Items added
 * after that also go straight to the adapter. Tapping an item notifies the listener and then
 * dismisses; tapping the dismiss area closes the dialog without notifying.
 */
package com.ralranix.geomatics.survey.view.menu

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.ui.base.BaseSheetDialog

class MenuDialogFragment : BaseSheetDialog() {
    /**
     * Stays null until initView runs, so the safe calls in the add methods skip the adapter before
     * then.
     */
    private var menuAdapter: MenuAdapter? = null
    private val menuItems = mutableListOf<SimpleMenuItem>()
    override fun getLayoutId(): Int = R.layout.geosurvey_dialog_menu
    var onMenuItemClickListener: OnMenuItemClickListener? = null

    override fun initView(container: View, savedInstanceState: Bundle?) {
        val rvMenu = container.findViewById<RecyclerView>(R.id.mapping_rv_menu)
        val vgMenuDismiss = container.findViewById<View>(R.id.mapping_vg_menu_dismiss)
        vgMenuDismiss.setOnClickListener {
            dismiss()
        }
        menuAdapter = MenuAdapter()
        rvMenu.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvMenu.adapter = menuAdapter
        rvMenu.addItemDecoration(ItemSpaceDecoration(KitUtil.getDimens(R.dimen.base_dimen_item_divider_x).toInt()))
        // Fills the new adapter with every item added so far, including those added before the
        // view existed.
        menuAdapter?.addNewData(menuItems)
        menuAdapter?.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                menuAdapter?.getItem(position)?.let {
                    // With no listener set, the tap still closes the dialog.
                    onMenuItemClickListener?.onMenuItemClick(it)
                    dismiss()
                }
            }

            override fun onItemChildClick(view: View, position: Int) {
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * The list is stored for a later initView and, once the adapter exists, also shown at once.
     */
    fun addMenuItem(menuItems: List<SimpleMenuItem>) {
        this.menuItems.addAll(menuItems)
        menuAdapter?.addNewData(menuItems)
    }

    fun addMenuItem(menuItem: SimpleMenuItem) {
        this.menuItems.add(menuItem)
        menuAdapter?.addLastItem(menuItem)
    }

    interface OnMenuItemClickListener {
        fun onMenuItemClick(menuItem: SimpleMenuItem)
    }
}
