/*
 * Positions missing from the array count as unselected. A change repaints only the holder bound to
 * that position, while clearing repaints every tracked holder.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview.selector

import android.util.SparseBooleanArray

/**
 * Selection state of a list, kept by adapter position; bound holders are tracked weakly and have
 * their activated state refreshed whenever a selection changes.
 */
class Selector {
    private val selections = SparseBooleanArray()
    private val tracker = WeakHolderTracker()

    fun setSelected(position: Int, selected: Boolean) {
        selections.put(position, selected)
        // When no holder is bound at that position, refreshHolder gets null and does nothing; the
        // state shows on the next bind.
        refreshHolder(tracker.getHolder(position))
    }

    fun clearSelections() {
        selections.clear()
        for (holder in tracker.trackedHolders) {
            refreshHolder(holder)
        }
    }

    /**
     * Called from onBindViewHolder: remembers the holder for its position and shows its state.
     */
    fun bindHolder(holder: ISelectableHolder, position: Int) {
        tracker.bindHolder(holder, position)
        refreshHolder(holder)
    }

    private fun refreshHolder(holder: ISelectableHolder?) {
        if (holder == null) return
        // Reads the state at the holder's own position, so a rebound holder shows the state of its
        // new position.
        holder.setActivated(selections.get(holder.position, false))
    }
}
