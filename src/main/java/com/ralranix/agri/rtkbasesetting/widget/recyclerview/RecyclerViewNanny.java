/*
 * Keeps an empty-state view in step with a RecyclerView's adapter and toggles a loading view
 * against the list. attachTo registers an adapter observer and runs it once, so the empty view
 * matches the current item count at once; after that, full changes, insertions and removals re-run
 * checkEmpty until detach unregisters it. showLoading and hideLoading swap visibility between the
 * loading view and the RecyclerView.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewNanny {

    private RecyclerView recyclerView;
    private View emptyView;
    private View loadingView;
    private View errorView;
    private boolean attached;
    private boolean isLoading;

    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public RecyclerViewNanny() {

    }

    public void attachTo(RecyclerView recyclerView) {
        if (recyclerView == null)
            return;
        this.recyclerView = recyclerView;
        // The adapter must be set before attaching, since it is used here without a check.
        this.recyclerView.getAdapter().registerAdapterDataObserver(this.observer);
        attached = true;
        // Syncs the empty view now instead of waiting for the first data change.
        observer.onChanged();
    }

    public void detach() {
        if (this.recyclerView != null)
            this.recyclerView.getAdapter().unregisterAdapterDataObserver(observer);
        this.attached = false;
    }

    public void hideLoading() {
        this.isLoading = false;
        if (this.loadingView != null)
            this.loadingView.setVisibility(View.GONE);
        // Uses the RecyclerView directly, so attachTo must have been called first.
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
    }

    public void setErrorView(View view) {
        this.errorView = view;
    }

    public void setLoadingView(View view) {
        this.loadingView = view;
    }

    public void showLoading() {
        this.isLoading = true;
        // Before attaching, only the flag is recorded and no views change.
        if (!this.attached) {
            return;
        }
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
        }
        this.recyclerView.setVisibility(View.GONE);
    }

    private void checkEmpty() {
        if (!this.attached)
            return;
        // The RecyclerView itself keeps its visibility; only the empty view is shown or hidden.
        if (emptyView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
