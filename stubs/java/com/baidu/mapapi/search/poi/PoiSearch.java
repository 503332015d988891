// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: only the members
// this app calls, written from its callers. Place search asks Baidu's place service over HTTP
// (PlaceService) and answers through the registered listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceService;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/** Place search: the places the service finds, or RESULT_NOT_FOUND, later, on the main thread. */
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
        PlaceService.query("search", option.keyword, option.city, places -> {
            OnGetPoiSearchResultListener l = listener;
            if (l == null) return;
            // Failures and empty answers both give RESULT_NOT_FOUND; the SDK reports network
            // errors by their own code.
            if (places == null || places.isEmpty()) {
                l.onGetPoiResult(new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND));
                return;
            }
            PoiResult result = new PoiResult(SearchResult.ERRORNO.NO_ERROR);
            for (PlaceService.Place p : places) {
                // Only location is set; the SDK also fills name and address.
                PoiInfo info = new PoiInfo();
                info.location = p.location;
                result.getAllPoi().add(info);
            }
            l.onGetPoiResult(result);
        });
        return true;
    }

    /** Drops the listener; answers still pending are not delivered. */
    public void destroy() {
        listener = null;
    }
}
