/*
 * A mutable pair with setters, so the two separate replies can be put together into one result.
 * Either part stays null until it is set, and toString shows both.
 */
package com.ralranix.geomatics.cloud.model.image;

/**
 * The two answers of a 3D-map lookup: whether the task has 3D data, and its map address.
 */
public class QueryMap3DResult {
    private MapExistData mapExistData;
    private Map3DData map3DData;

    public MapExistData getMapExistData() {
        return mapExistData;
    }

    public void setMapExistData(MapExistData mapExistData) {
        this.mapExistData = mapExistData;
    }

    public Map3DData getMap3DData() {
        return map3DData;
    }

    public void setMap3DData(Map3DData map3DData) {
        this.map3DData = map3DData;
    }

    @Override
    public String toString() {
        return "QueryMap3DResult{mapExistData=" + mapExistData + ", map3DData=" + map3DData + '}';
    }
}
