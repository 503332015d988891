/*
 * Maps list positions to weakly held selectable holders, returning a holder only while it is still
 * alive and still reports that position. bindHolder records the latest holder for a position,
 * getHolder checks it and drops stale entries, and getTrackedHolders gathers every holder that
 * passes that check.
 */
package com.ralranix.agri.base.selector;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class WeakHolderTracker {

    private SparseArray<WeakReference<ISelectableHolder>> mHoldersByPosition = new SparseArray<>();

    public ISelectableHolder getHolder(int position) {
        WeakReference<ISelectableHolder> ref = mHoldersByPosition.get(position);
        if (ref == null) return null;
        ISelectableHolder holder = ref.get();
        // The entry is stale if the holder was garbage collected or now reports another position;
        // for example, an entry under 5 whose holder reports 7 is removed and null is returned.
        if (holder == null || holder.getPosition() != position) {
            mHoldersByPosition.remove(position);
            return null;
        }
        return holder;
    }

    public void bindHolder(ISelectableHolder holder, int position) {
        // put replaces any earlier holder stored for the same position.
        mHoldersByPosition.put(position, new WeakReference<>(holder));
    }

    public List<ISelectableHolder> getTrackedHolders() {
        List<ISelectableHolder> holders = new ArrayList<>();
        // getHolder may remove stale entries, so iterate over a snapshot of the keys
        int[] keys = new int[mHoldersByPosition.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = mHoldersByPosition.keyAt(i);
        }
        for (int key : keys) {
            ISelectableHolder holder = getHolder(key);
            if (holder != null) {
                holders.add(holder);
            }
        }
        return holders;
    }

}
