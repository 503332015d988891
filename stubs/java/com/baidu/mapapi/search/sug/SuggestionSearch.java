// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: only the members
// this app calls, written from its callers. Place search is an online Baidu service that cannot be
// had here, so every search answers, through the registered listener on the main thread, that
// nothing was found.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/** Keyword completion. Each request answers RESULT_NOT_FOUND with no list, later, on the main thread. */
public class SuggestionSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null) {
            return false;
        }
        main.post(() -> {
            OnGetSuggestionResultListener l = listener;
            if (l != null) {
                l.onGetSuggestionResult(new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
            }
        });
        return true;
    }

    /** Drops the listener; answers still pending are not delivered. */
    public void destroy() {
        listener = null;
    }
}
