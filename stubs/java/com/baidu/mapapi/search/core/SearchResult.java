// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: only the members
// this app calls, written from its callers. Place search asks Baidu's place service over HTTP
// (PlaceService) and answers through the registered listener on the main thread.
package com.baidu.mapapi.search.core;

/** Outcome of a search; error says whether it found anything. */
public class SearchResult {

    /**
     * Three codes only; the SDK also has NETWORK_ERROR and others.
     */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_KEYWORD
    }

    public ERRORNO error;

    public SearchResult() {
    }

    public SearchResult(ERRORNO error) {
        this.error = error;
    }
}
