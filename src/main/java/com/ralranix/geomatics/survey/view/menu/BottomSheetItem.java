/*
 * Builds one row for a bottom-sheet list or menu. A subclass inflates the row view once, during
 * construction. Clicks on that view then go to whichever listener was set last, and
 * BottomSheetList and BottomSheetMenu replace that listener on each show.
 */
package com.ralranix.geomatics.survey.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class BottomSheetItem {
    private View view;
    private boolean checked;
    private int id;
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onClick(BottomSheetItem item);
    }

    BottomSheetItem(Context context, int id) {
        final LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        this.id = id;
        // onCreateView runs inside the base constructor, before any subclass field initializers,
        // so an implementation can rely only on its arguments. The vertical LinearLayout passed in
        // is a temporary parent and is not kept.
        this.view = onCreateView(LayoutInflater.from(context), parent);
        view.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(BottomSheetItem.this);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public BottomSheetItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public BottomSheetItem setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public int getId() {
        return id;
    }

    public View getView() {
        return view;
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup parent);
}
