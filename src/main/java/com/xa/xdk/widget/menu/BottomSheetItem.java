/*
 * Base menu entry whose view is built once by the subclass's onCreateView during construction, and
 * which carries an integer id and a checked flag. Clicks on that view go to whatever listener is
 * set at click time, with the item itself passed along.
 */
package com.xa.xdk.widget.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class BottomSheetItem {
    private View view;
    private int id;
    private boolean checked;
    private OnClickListener onClickListener;

    BottomSheetItem(Context context, int id) {
        // This vertical layout serves only as the inflation parent; the returned view is not added
        // to it here.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        this.id = id;
        // onCreateView runs inside this constructor, before subclass field initializers and
        // constructor bodies, so subclass state it sets must not be overwritten later by
        // initializers.
        view = onCreateView(LayoutInflater.from(context), linearLayout);
        view.setOnClickListener(v -> {
            // The listener is read when the click happens, so one set after construction still
            // takes effect.
            if (onClickListener != null) {
                onClickListener.onClick(BottomSheetItem.this);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public BottomSheetItem setChecked(boolean checked) {
        // Only stores the flag; subclasses override this to update their visuals.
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

    public interface OnClickListener {
        void onClick(BottomSheetItem v);
    }
}
