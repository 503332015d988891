// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: only the members
// this app calls, written from its callers. Place search is an online Baidu service that cannot be
// had here, so every search answers, through the registered listener on the main thread, that
// nothing was found.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/** Place search. Each search answers RESULT_NOT_FOUND, later, on the main thread. */
public class PoiSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null) {
            return false;
        }
        main.post(() -> {
            OnGetPoiSearchResultListener l = listener;
            if (l != null) {
                l.onGetPoiResult(new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND));
            }
        });
        return true;
    }

    /** Drops the listener; answers still pending are not delivered. */
    public void destroy() {
        listener = null;
    }
}
