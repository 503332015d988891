/*
 * Tracks which holder was last bound to each position through weak references, so tracked holders
 * can still be garbage collected. Lookups drop entries whose holder was collected or now reports
 * another position.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview.selector;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class WeakHolderTracker {
    private SparseArray<WeakReference<ISelectableHolder>> mHoldersByPosition = new SparseArray();

    public WeakHolderTracker() {
    }

    public ISelectableHolder getHolder(int position) {
        WeakReference<ISelectableHolder> ref = (WeakReference) this.mHoldersByPosition.get(position);
        if(ref == null) {
            return null;
        } else {
            ISelectableHolder holder = ref.get();
            // A holder bound at 5 and later rebound to 9 reports 9, so a lookup at 5 evicts that
            // entry.
            if(holder != null && holder.getPosition() == position) {
                return holder;
            } else {
                this.mHoldersByPosition.remove(position);
                return null;
            }
        }
    }

    public void bindHolder(ISelectableHolder holder, int position) {
        this.mHoldersByPosition.put(position, new WeakReference(holder));
    }

    public List<ISelectableHolder> getTrackedHolders() {
        ArrayList holders = new ArrayList();

        // Loops downward because getHolder may remove the current entry; inserting at 0 keeps the
        // result in ascending position order.
        for(int i = this.mHoldersByPosition.size() - 1; i >= 0; --i) {
            int position = this.mHoldersByPosition.keyAt(i);
            ISelectableHolder holder = this.getHolder(position);
            if(holder != null) {
                holders.add(0, holder);
            }
        }

        return holders;
    }
}
