/*
 * Keeps a RecyclerView adapter's items in a list, paired with a Selector that marks positions.
 * None of the mutators call notify, so refreshing the RecyclerView is left to the caller. The
 * methods that remove items also clear the selection.
 */
package com.ralranix.geomatics.ui.view;

import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.base.selector.Selector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class SimpleDataAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    private ArrayList<T> mItems;
    private Selector mSelector;

    public SimpleDataAdapter() {
        super();
        // Stable ids come from getItemId, which lets RecyclerView match rows across changes by
        // item rather than by position.
        setHasStableIds(true);
        mItems = new ArrayList<>();
        mSelector = new Selector();
    }

    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        // Items with equal hash codes share an id. A null item, or an out-of-range position,
        // yields 0.
        return item == null ? 0 : item.hashCode();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        // Out-of-range positions, negative ones included, return null instead of throwing.
        if (position >= 0 && position <= mItems.size() - 1) {
            return mItems.get(position);
        } else {
            return null;
        }
    }

    public void add(T item) {
        mItems.add(item);
    }

    public void add(int index, T item) {
        mItems.add(index, item);
    }

    public void addAll(T... items) {
        addAll(Arrays.asList(items));
    }

    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public void addAll(int index, Collection<? extends T> items) {
        if (items != null) {
            mItems.addAll(index, items);
        }
    }

    public int indexOf(T item) {
        return mItems.indexOf(item);
    }

    public void clear() {
        mSelector.clearSelections();
        mItems.clear();
    }

    public void remove(T item) {
        // Selections refer to positions, which shift once an item is removed, so they are dropped
        // rather than left pointing at the wrong rows.
        mSelector.clearSelections();
        mItems.remove(item);
    }

    public void removeAll(List<T> items) {
        mSelector.clearSelections();
        mItems.removeAll(items);
    }

    public ArrayList<T> getItems() {
        return mItems;
    }


    public void selectedAll() {
        Selector selector = getSelector();
        selector.clearSelections();
        // Marks each position from 0 to size minus 1; items added later are not selected.
        for (int i = 0; i < mItems.size(); i++) {
            selector.setSelected(i, true);
        }
    }

    public void unselectedAll() {
        Selector selector = getSelector();
        selector.clearSelections();
    }

    public Selector getSelector() {
        return mSelector;
    }
}
