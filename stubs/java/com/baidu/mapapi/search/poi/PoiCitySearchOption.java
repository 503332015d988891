// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: only the members
// this app calls, written from its callers. Place search asks Baidu's place service over HTTP
// (PlaceService) and answers through the registered listener on the main thread.
package com.baidu.mapapi.search.poi;

/** A keyword search for places in (or, without the city limit, near) a city. */
public class PoiCitySearchOption {
    String city;
    /**
     * PoiSearch ignores this and pageNum; the SDK filters by city and pages by them.
     */
    boolean cityLimit = true;
    String keyword;
    int pageNum;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption cityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiCitySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}
