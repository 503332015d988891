/*
 * A RecyclerView holder that stores selectability and activation as plain flags for
 * ISelectableHolder; both flags start false.
 */
package com.ralranix.geomatics.ui.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.base.selector.ISelectableHolder;

public class SelectableViewHolder extends RecyclerView.ViewHolder implements ISelectableHolder {

    private boolean mCanSelect;
    private boolean mActivated;

    public SelectableViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setSelectable(boolean canSelect) {
        mCanSelect = canSelect;
    }

    @Override
    public boolean isSelectable() {
        return mCanSelect;
    }

    @Override
    public void setActivated(boolean activated) {
        // Only records the flag; the item view's own activated state is not changed here.
        mActivated = activated;
    }

    @Override
    public boolean isActivated() {
        return mActivated;
    }
}
