/*
 * Base RecyclerView holder that stores two flags behind ISelectableHolder: whether the row may be
 * selected and whether it is activated. The getPosition that interface requires comes from
 * RecyclerView.ViewHolder.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.rtkbasesetting.widget.recyclerview.selector.ISelectableHolder;

public class SelectableViewHolder extends RecyclerView.ViewHolder implements ISelectableHolder {
    private boolean mCanSelect;
    private boolean mActivated;


    public SelectableViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.mCanSelect = selectable;
    }

    @Override
    public boolean isSelectable() {
        return this.mCanSelect;
    }

    @Override
    public void setActivated(boolean activated) {
        this.mActivated = activated;
    }

    @Override
    public boolean isActivated() {
        return this.mActivated;
    }
}
