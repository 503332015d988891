// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: only the members
// this app calls, written from its callers. Place search is an online Baidu service that cannot be
// had here, so every search answers, through the registered listener on the main thread, that
// nothing was found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Places found inside a building. */
public class PoiIndoorResult extends SearchResult {
}
