/*
 * Shows BottomSheetItems as a one-shot menu in a Material bottom-sheet dialog. show() lays out an
 * optional title and the rows, and a click on any row reports the item to the listener and closes
 * the dialog. Unlike BottomSheetList, it keeps no selection state, and the content height always
 * wraps.
 */
package com.ralranix.geomatics.survey.view.menu;

import android.content.Context;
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

public class BottomSheetMenu {
    private Context context;
    private String title;
    private List<BottomSheetItem> items = new ArrayList<>();
    private BottomSheetItem.OnClickListener onItemClickListener;

    BottomSheetMenu(Context context) {
        this.context = context;
    }

    public static BottomSheetMenu of(Context context) {
        return new BottomSheetMenu(context);
    }

    public BottomSheetMenu addItem(BottomSheetItem item) {
        if (item != null) {
            items.add(item);
        }
        return this;
    }

    public BottomSheetMenu setTitle(int titleId) {
        this.title = context.getString(titleId);
        return this;
    }

    public BottomSheetMenu setOnItemClickListener(BottomSheetItem.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }


    /**
     * Builds a new dialog and layout on every call, so the same menu object can be shown
     * repeatedly.
     */
    public BottomSheetDialog show() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        final LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        ll.setDividerDrawable(Res.INSTANCE.getDrawable(R.drawable.base_shape_divider_horizontal));

        // Only the int overload sets a title; with none set, the rows start at the top of the
        // sheet.
        if (this.title != null) {
            TextView tv = new TextView(context);
            tv.setTextColor(ContextCompat.getColor(context, R.color.geosurvey_color_text_enabled));
            tv.setTextSize(14);
            tv.setGravity(Gravity.CENTER);
            tv.setText(this.title);
            ll.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.geosurvey_dimen_item_height_2x)));
        }

        for (BottomSheetItem item : items) {
            // Overwrites the item's own click listener. The outer listener is called before
            // dismiss, while the dialog is still open.
            item.setOnClickListener(i -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(i);
                }
                dialog.dismiss();
            });
            View itemView = item.getView();
            // Detaches a row kept from an earlier show, or attached by its subclass, since a view
            // can have only one parent.
            if (itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            ll.addView(itemView);
        }
        dialog.setContentView(ll);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnShowListener(dialogInterface -> {
            // design_bottom_sheet is Material's container view, which is found only once the
            // dialog is showing; its background is replaced with the transparent color resource.
            View view = dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (view != null) {
                view.setBackgroundColor(Res.INSTANCE.getColor(R.color.geosurvey_color_transparent));
            }
        });
        dialog.show();
        return dialog;
    }
}
