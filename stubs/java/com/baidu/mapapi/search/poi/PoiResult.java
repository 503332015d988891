// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: only the members
// this app calls, written from its callers. Place search asks Baidu's place service over HTTP
// (PlaceService) and answers through the registered listener on the main thread.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** Places found by a city search, or the cities to try for an ambiguous keyword. */
public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi = new ArrayList<>();
    /**
     * Never filled, as PoiSearch never gives AMBIGUOUS_KEYWORD; the SDK lists cities then.
     */
    private final List<CityInfo> suggestCityList = new ArrayList<>();

    public PoiResult(ERRORNO error) {
        super(error);
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public List<CityInfo> getSuggestCityList() {
        return suggestCityList;
    }
}
