// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: only the members
// this app calls, written from its callers. Place search asks Baidu's place service over HTTP
// (PlaceService) and answers through the registered listener on the main thread.
package com.baidu.mapapi.search.sug;

/** A request for completions of a keyword, biased to (or, with the limit, within) a city. */
public class SuggestionSearchOption {
    String keyword;
    String city;
    boolean cityLimit;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }

    /**
     * Never sent by SuggestionSearch; in the SDK, true keeps completions inside the city.
     */
    public SuggestionSearchOption citylimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
        return this;
    }
}
