/*
 * Stand-in for the support library's RecyclerView type (com.android.support:recyclerview-v7, not
 * served; the app uses androidx). The served BGA refresh layout 1.1.7 was built against it: its
 * onFinishInflate asks "content instanceof android.support.v7.widget.RecyclerView" and its
 * scroll-listener class extends RecyclerView.OnScrollListener, so the layout can't even be
 * inflated without these types. No view of the app is one of these (its lists are androidx
 * RecyclerViews, which BGA treats as plain content views); only the members BGA names are here.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerView extends ViewGroup {
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private Adapter adapter;

    public RecyclerView(Context context) {
        super(context);
    }

    /**
     * Stored only and never called here, unlike the library's, which are called on scrolling.
     */
    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    /**
     * Always null here because nothing sets it, unlike the library's, which returns what
     * setAdapter gave.
     */
    public Adapter getAdapter() {
        return adapter;
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class Adapter {
        public abstract int getItemCount();
    }
}
