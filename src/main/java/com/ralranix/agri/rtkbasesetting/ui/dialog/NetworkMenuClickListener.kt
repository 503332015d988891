/*
 * Serves as the click action for a ButtonSaoItem in RTKSettingV2Dialog: it builds a bottom sheet
 * with three network entries and, when one is tapped, opens an APNSettingDialog for that network.
 * The numeric id given to each sheet item is the only link between the menu and the dialog. The
 * ids passed to the item constructors and the cases in the click handler must therefore stay in
 * step.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.xdk.widget.menu.BottomSheetItem
import com.xa.xdk.widget.menu.FigureTextBottomSheetItem
import com.xa.xdk.widget.menu.MenuUtil

class NetworkMenuClickListener(private val settingDialog: RTKSettingV2Dialog) :
    (ButtonSaoItem) -> Unit {
    override fun invoke(it: ButtonSaoItem) {
        // Each click builds a new sheet from the setting dialog's context, and nothing is kept
        // between clicks.
        MenuUtil
            .bottomSheet(settingDialog.context)
            .addItem(
                FigureTextBottomSheetItem(
                    settingDialog.context,
                    1,
                    "Network 1",
                    "",
                    0
                ) as BottomSheetItem
            )
            .addItem(
                FigureTextBottomSheetItem(
                    settingDialog.context,
                    2,
                    "Network 2",
                    "",
                    0
                ) as BottomSheetItem
            )
            .addItem(
                FigureTextBottomSheetItem(
                    settingDialog.context,
                    3,
                    "Network 3",
                    "",
                    0
                ) as BottomSheetItem
            )
            .setOnItemClickListener(object : BottomSheetItem.OnClickListener {
                override fun onClick(item: BottomSheetItem) {
                    // Only a FigureTextBottomSheetItem carries the id and title read below.
                    if (item is FigureTextBottomSheetItem) {
                        // The item id picks the network. Tapping "Network 2" gives id 2, so the
                        // dialog is titled "Network 2" and gets setNetwork(2). Ids outside 1 to 3,
                        // or items of another type, do nothing.
                        when (item.id) {
                            1 -> {
                                val dialog = APNSettingDialog()
                                dialog.setTitle(item.title)
                                dialog.setNetwork(1)
                                // The dialog is shown with the setting dialog's own
                                // fragmentManager, so it is not a child of the setting dialog.
                                dialog.show(settingDialog.fragmentManager)
                            }
                            2 -> {
                                val dialog = APNSettingDialog()
                                dialog.setTitle(item.title)
                                dialog.setNetwork(2)
                                dialog.show(settingDialog.fragmentManager)
                            }
                            3 -> {
                                val dialog = APNSettingDialog()
                                dialog.setTitle(item.title)
                                dialog.setNetwork(3)
                                dialog.show(settingDialog.fragmentManager)
                            }
                            else -> {
                            }
                        }
                    }
                }
            }).show()
    }
}
