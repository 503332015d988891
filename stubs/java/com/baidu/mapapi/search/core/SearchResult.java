// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: only the members
// this app calls, written from its callers. Place search is an online Baidu service that cannot be
// had here, so every search answers, through the registered listener on the main thread, that
// nothing was found.
package com.baidu.mapapi.search.core;

/** Outcome of a search; error says whether it found anything. */
public class SearchResult {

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
