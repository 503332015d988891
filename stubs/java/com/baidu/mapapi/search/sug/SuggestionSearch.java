// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: only the members
// this app calls, written from its callers. Keyword completion asks Baidu's place service over HTTP
// (PlaceService) and answers through the registered listener on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceService;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** Keyword completion: the places the service finds, or RESULT_NOT_FOUND, later, on the main thread. */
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
        PlaceService.query("suggestion", option.keyword, option.city, places -> {
            OnGetSuggestionResultListener l = listener;
            if (l == null) return;
            // Failures and empty answers alike give RESULT_NOT_FOUND; the SDK reports network
            // errors apart.
            if (places == null || places.isEmpty()) {
                l.onGetSuggestionResult(new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
                return;
            }
            List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
            for (PlaceService.Place p : places) {
                // Only key and pt are set; the SDK also fills city and district.
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = p.name;
                info.pt = p.location;
                list.add(info);
            }
            l.onGetSuggestionResult(new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, list));
        });
        return true;
    }

    /** Drops the listener; answers still pending are not delivered. */
    public void destroy() {
        listener = null;
    }
}
