/*
 * Keeps the selected adapter positions in a SparseBooleanArray and pushes each change out to the
 * view holders. Every mutator edits mSelections, then refreshes either the one affected holder
 * found through mTracker or all tracked holders. The adapter calls bindHolder on every bind, so a
 * reused holder picks up the state of its new position. It calls removed after deleting an item,
 * so the stored positions stay aligned with the items.
 */
package com.ralranix.agri.base.selector;

import android.util.SparseBooleanArray;

import java.util.ArrayList;

/**
 * Position-based selection for a list adapter. Mode 0 means selection is off (holders are bound
 * unselectable), mode 1 keeps at most one position selected, and any other mode (2, 3) lets
 * several positions be selected at once. Bound holders are kept weakly and their activated state
 * follows the selection.
 */
public class Selector {

    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    /**
     * Holds only true entries, because deselecting deletes the key. The keys are adapter
     * positions.
     */
    private final SparseBooleanArray mSelections = new SparseBooleanArray();
    private final WeakHolderTracker mTracker = new WeakHolderTracker();
    private int mSelectMode = MODE_NONE;

    public int getSelectMode() {
        return mSelectMode;
    }

    /**
     * Switching to single mode keeps only the first selected position.
     */
    public void setSelectMode(int selectMode) {
        mSelectMode = selectMode;
        // Single mode keeps only the lowest position; for example, {2, 5, 7} becomes {2}.
        if (selectMode == MODE_SINGLE) {
            int first = getSingleSelectedPosition();
            mSelections.clear();
            if (first >= 0) {
                mSelections.put(first, true);
            }
        }
        // Every tracked holder is refreshed because selectable depends on the mode. Switching to
        // MODE_NONE does not clear the selections, so selected holders stay activated while
        // unselectable.
        refreshAllHolders();
    }

    public boolean isSelected(int position) {
        return mSelections.get(position, false);
    }

    public void setSelected(int position, boolean selected) {
        if (selected && mSelectMode == MODE_SINGLE) {
            // Single mode: the previous choice is dropped first.
            for (int p : getSelectedPositions()) {
                if (p != position) {
                    mSelections.delete(p);
                    refreshHolder(mTracker.getHolder(p));
                }
            }
        }
        if (selected) {
            mSelections.put(position, true);
        } else {
            mSelections.delete(position);
        }
        // If getHolder gives null, refreshHolder returns at once, and the position shows its state
        // when it is next bound.
        refreshHolder(mTracker.getHolder(position));
    }

    public void toggle(int position) {
        setSelected(position, !isSelected(position));
    }

    public void clearSelections() {
        mSelections.clear();
        refreshAllHolders();
    }

    /**
     * The item at position was removed: its selection goes and the selections after it move up
     * one place with their items.
     */
    public void removed(int position) {
        // Rebuilds from a copy. For example, with {1, 3, 5} selected, removing 3 drops it and
        // shifts 5 to 4, giving {1, 4}.
        ArrayList<Integer> selected = getSelectedPositions();
        mSelections.clear();
        for (int p : selected) {
            if (p < position) {
                mSelections.put(p, true);
            } else if (p > position) {
                mSelections.put(p - 1, true);
            }
        }
        refreshAllHolders();
    }

    /**
     * Selected positions in ascending order, as a new list.
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> positions = new ArrayList<>();
        // SparseBooleanArray keeps its keys sorted, so the list comes out in ascending order; the
        // valueAt check skips any false entry.
        for (int i = 0; i < mSelections.size(); i++) {
            if (mSelections.valueAt(i)) {
                positions.add(mSelections.keyAt(i));
            }
        }
        return positions;
    }

    public int getSelectedCount() {
        // Builds the whole list on each call, so the cost grows with the number of selections.
        return getSelectedPositions().size();
    }

    /**
     * The lowest selected position, or -1 when nothing is selected.
     */
    public int getSingleSelectedPosition() {
        ArrayList<Integer> positions = getSelectedPositions();
        return positions.isEmpty() ? -1 : positions.get(0);
    }

    /**
     * Called when the adapter binds holder to position; the holder takes its state from the
     * selection.
     */
    public void bindHolder(ISelectableHolder holder, int position) {
        // Tracking comes first so that later setSelected calls for this position can reach the
        // holder. The immediate refresh then overwrites whatever state the reused holder carried
        // from its old position.
        mTracker.bindHolder(holder, position);
        refreshHolder(holder);
    }

    private void refreshAllHolders() {
        for (ISelectableHolder holder : mTracker.getTrackedHolders()) {
            refreshHolder(holder);
        }
    }

    private void refreshHolder(ISelectableHolder holder) {
        if (holder == null) {
            return;
        }
        holder.setSelectable(mSelectMode != MODE_NONE);
        // The holder's own position decides activation, so it must match the position passed to
        // bindHolder.
        holder.setActivated(isSelected(holder.getPosition()));
    }
}
