/*
 * Shows BottomSheetItems in a Material bottom-sheet dialog, with an optional title, and tracks
 * which item ids are selected. Chained setters set the options, then show() builds the layout and
 * wires each item's click listener. A click updates the selection map, pushes the new checked
 * state to every item through onSelectionChanged and reports the selected items. In single mode a
 * click replaces the selection and can close the dialog; in multi mode it toggles the clicked
 * item.
 */
package com.ralranix.geomatics.survey.view.menu;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.utils.Res;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetList {
    private Context context;
    private String title;
    /**
     * Selection state is keyed by item id, not position, so items that share an id are selected
     * together, and the state carries over between calls to show.
     */
    private SparseBooleanArray selections = new SparseBooleanArray();
    private boolean multiMode = false;
    private boolean clickAndDismiss = true;
    private OnSelectionChangedListener onSelectionChangedListener;
    private BottomSheetItem.OnClickListener onItemClickListener;
    private List<BottomSheetItem> items = new ArrayList<>();
    /**
     * Used as the height of the whole content layout; the default wraps the title and rows.
     */
    private int bottomSheetHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<BottomSheetItem> items);
    }

    BottomSheetList(Context context) {
        this.context = context;
    }

    public static BottomSheetList of(Context context) {
        return new BottomSheetList(context);
    }

    public BottomSheetList setTitle(String title) {
        this.title = title;
        return this;
    }

    public BottomSheetList setTitle(int titleId) {
        this.title = context.getString(titleId);
        return this;
    }

    public BottomSheetList setOnItemClickListener(BottomSheetItem.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public BottomSheetList setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
        this.onSelectionChangedListener = onSelectionChangedListener;
        return this;
    }

    /**
     * 是否多选模式
     */
    public BottomSheetList setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    /**
     * 点击后就隐藏菜单
     */
    public BottomSheetList setClickAndDismiss(boolean clickAndDismiss) {
        this.clickAndDismiss = clickAndDismiss;
        return this;
    }

    public BottomSheetList addItem(BottomSheetItem item) {
        if (item != null) {
            items.add(item);
        }
        return this;
    }

    /**
     * Takes an item id; ids never stored read as false.
     */
    private boolean isSelected(int id) {
        return selections.get(id);
    }

    public BottomSheetList setBottomSheetHeight(int height) {
        bottomSheetHeight = height;
        return this;
    }

    /**
     * Each call creates a new dialog and layout and rebinds every added item, so the same list can
     * be shown again with its selections kept.
     */
    public BottomSheetDialog show() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        final LinearLayout ll = new LinearLayout(context);
        ll.setBackgroundResource(R.color.geosurvey_color_backgroundDark);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomSheetHeight));
        ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        ll.setDividerDrawable(Res.INSTANCE.getDrawable(R.drawable.base_shape_divider_horizontal));

        if (this.title != null) {
            TextView title = new TextView(context);
            title.setBackgroundColor(ContextCompat.getColor(context, R.color.geosurvey_color_background));
            title.setTextColor(ContextCompat.getColor(context, R.color.geosurvey_color_text_enabled));
            title.setTextSize(14);
            title.setGravity(Gravity.CENTER);
            title.setText(this.title);
            ll.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.geosurvey_dimen_item_height_2x)));
        }

        for (BottomSheetItem item : items) {
            // Replaces any listener the item already had, so only the last list or menu that
            // showed the item receives its clicks. The outer listener runs before the selection
            // changes, so it still sees the old state.
            item.setOnClickListener(i -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(i);
                }
                if (multiMode) {
                    // Toggles the item: with nothing stored for id 1, a first click stores true
                    // and a second click stores false. The dialog stays open.
                    selections.append(i.getId(), !isSelected(i.getId()));
                    onSelectionChanged();
                } else {
                    // Clearing first keeps at most one true entry: after 2 is selected, a click on
                    // 1 leaves only 1 selected.
                    selections.clear();
                    selections.put(i.getId(), true);
                    onSelectionChanged();
                    if (clickAndDismiss) {
                        dialog.dismiss();
                    }
                }
            });
            View itemView = item.getView();
            // A view can have only one parent, so a row left in an earlier dialog's layout, or
            // attached by its subclass, is detached before it is added here.
            if (itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            ll.addView(itemView);
        }
        dialog.setContentView(ll);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnShowListener(dialogInterface -> {
            // The Material container view exists only after the dialog is shown, so its background
            // is replaced in the show listener rather than before show.
            View view = dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (view != null) {
                view.setBackgroundColor(Res.INSTANCE.getColor(R.color.geosurvey_color_transparent));
            }
        });
        dialog.show();
        return dialog;
    }

    private void onSelectionChanged() {
        // Syncs every item's checked flag from the map, then collects the selected items in
        // insertion order for the listener; that list may be empty.
        for (BottomSheetItem item : items) {
            item.setChecked(isSelected(item.getId()));
        }
        if (onSelectionChangedListener != null) {
            List<BottomSheetItem> list = new ArrayList<>();
            for (BottomSheetItem item : items) {
                if (isSelected(item.getId())) {
                    list.add(item);
                }
            }
            onSelectionChangedListener.onSelectionChanged(list);
        }
    }

    /**
     * Presets a selection without notifying the listener. An id that no added item has is ignored,
     * and only the first item with a matching id gets its flag set.
     */
    public BottomSheetList setChecked(int id, boolean checked) {
        for (BottomSheetItem item : items) {
            if (item.getId() == id) {
                selections.put(id, checked);
                item.setChecked(checked);
                break;
            }
        }
        return this;
    }
}
