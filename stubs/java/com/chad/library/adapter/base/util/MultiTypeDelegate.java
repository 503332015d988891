// Stand-in for the unserved BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): only what this app calls.
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

import androidx.annotation.LayoutRes;

/**
 * Gives a {@link com.chad.library.adapter.base.BaseQuickAdapter} several row types: the item's
 * type comes from {@link #getItemType}, and each type's layout is registered with
 * {@link #registerItemType}.
 */
public abstract class MultiTypeDelegate<T> {

    private final SparseIntArray layouts = new SparseIntArray();

    public MultiTypeDelegate() {
    }

    /** The row type of {@code t}. */
    public abstract int getItemType(T t);

    public MultiTypeDelegate<T> registerItemType(int type, @LayoutRes int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    /** The layout registered for {@code viewType}, or -1 when none is. */
    public final int getLayoutId(int viewType) {
        // A type with no layout gives -1 here, and the adapter then uses its constructor layout.
        // The library returns -404 instead.
        return layouts.get(viewType, -1);
    }
}
