/*
 * Menu item with a single title text, inflated from one layout while the base constructor runs.
 * The title setters write into the cached view and return the item for chaining.
 */
package com.xa.xdk.widget.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xa.xdk.R;

public class TextBottomSheetItem extends BottomSheetItem {
    /**
     * No initializer here, so the view assigned by onCreateView during super() is kept.
     */
    private TextView tv_title;

    public TextBottomSheetItem(Context context, int id) {
        super(context, id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.bottom_sheet_menu_text_item, parent, false);
        tv_title = itemView.findViewById(R.id.tv_title);
        return itemView;
    }

    public TextBottomSheetItem setTitle(int title) {
        // The int overload is resolved as a string resource id; both overloads do nothing if the
        // layout lacks the view.
        if (tv_title != null)
            tv_title.setText(title);
        return this;
    }

    public TextBottomSheetItem setTitle(String title) {
        if (tv_title != null)
            tv_title.setText(title);
        return this;
    }
}
