/*
 * Builds and shows a Material bottom-sheet dialog that lists the added items under an optional
 * title. Items, title and a menu-level listener are collected through chained calls. show() then
 * assembles a vertical layout and gives every item a click listener that notifies the menu
 * listener and dismisses the dialog. It detaches each item view from any earlier parent, so the
 * same menu can be shown again.
 */
package com.xa.xdk.widget.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.xa.xdk.R;
import com.xa.xdk.common.Res;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetMenu {
    private Context context;
    private List<BottomSheetItem> items = new ArrayList<>();
    private String title;
    private BottomSheetItem.OnClickListener onItemClickListener;

    BottomSheetMenu(Context context) {
        this.context = context;
    }

    public static BottomSheetMenu of(Context context) {
        return new BottomSheetMenu(context);
    }

    public BottomSheetMenu addItem(BottomSheetItem item) {
        // Null items are skipped without error.
        if (item != null)
            items.add(item);
        return this;
    }

    public BottomSheetMenu setTitle(int stringId) {
        // The string is resolved at once, so the resource id must be valid now.
        title = context.getString(stringId);
        return this;
    }

    public BottomSheetMenu setOnItemClickListener(BottomSheetItem.OnClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    public BottomSheetDialog show() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(llp);
        // Dividers go only between children; a title plus three items gives three dividers.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(Res.INSTANCE.getDrawable(R.drawable.base_shape_divider_horizontal));
        if (title != null) {
            TextView textView = new TextView(context);
            textView.setTextColor(ContextCompat.getColor(context, R.color.base_color_text_title));
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            textView.setText(title);
            // The title row spans the full width and takes its height from a dimension resource.
            linearLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.base_dimen_button_height_2x)));
        }
        for (BottomSheetItem v : items) {
            // This replaces any click listener a caller set on the item. Every click reports to
            // the menu listener, read at click time, and then closes the dialog.
            v.setOnClickListener(item -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(item);
                }
                dialog.dismiss();
            });
            View itemView = v.getView();
            // A view can have only one parent, and addView throws IllegalStateException otherwise,
            // for example when show() is called a second time.
            if (itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            linearLayout.addView(itemView);
        }
        dialog.setContentView(linearLayout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The sheet container exists only once the dialog is shown, so it is looked up here and
        // its background is made transparent.
        dialog.setOnShowListener(dialog1 -> {
            View view = dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (view != null) {
                view.setBackgroundColor(Res.INSTANCE.getColor(R.color.base_color_transparent));
            }
        });
        dialog.show();
        // Returned so the caller can dismiss or observe the dialog.
        return dialog;
    }
}
