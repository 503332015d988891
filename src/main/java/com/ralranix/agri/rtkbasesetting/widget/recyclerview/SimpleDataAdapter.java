/*
 * Base RecyclerView adapter that owns an in-memory item list and a Selector, and offers list edits
 * and bulk selection to subclasses that build and bind the views. Stable ids come from item hash
 * codes. Removals and clears reset all selections before the list changes, since selections are
 * set by position and would otherwise point at shifted rows.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.rtkbasesetting.widget.recyclerview.selector.Selector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SimpleDataAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    private ArrayList<T> mItems;
    private Selector mSelector;

    public SimpleDataAdapter() {
        setHasStableIds(true);
        mItems = new ArrayList<T>();
        mSelector = new Selector();
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long, and a null or out-of-range position gives
        // 0, so equal items share an id.
        T item = getItem(position);
        if (item == null) {
            return 0;
        }
        return item.hashCode();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing; with 3 items, for example,
        // both position 3 and position -1 give null.
        if (position >= 0 && position <= mItems.size() - 1) {
            return mItems.get(position);
        } else {
            return null;
        }
    }

    public void add(T data) {
        mItems.add(data);
    }

    public void add(int index, T data) {
        mItems.add(index, data);
    }

    public void addAll(Collection<? extends T> dataCollection) {
        if (dataCollection != null) {
            mItems.addAll(dataCollection);
        }
    }

    public void addAll(int index, Collection<? extends T> dataCollection) {
        if (dataCollection != null) {
            mItems.addAll(index, dataCollection);
        }
    }

    public int indexOf(T data) {
        return mItems.indexOf(data);
    }

    public void clear() {
        mSelector.clearSelections();
        mItems.clear();
    }

    public void remove(T data) {
        mSelector.clearSelections();
        mItems.remove(data);
    }

    public void removeAll(List<T> data) {
        mSelector.clearSelections();
        mItems.removeAll(data);
    }

    /**
     * Returns the live list, so edits made through it skip the selection reset that remove and
     * clear perform.
     */
    public ArrayList<T> getItems() {
        return mItems;
    }

    public void selectedAll() {
        Selector selector = getSelector();
        selector.clearSelections();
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
