/*
 * Generic reply holding a status string and a typed result list, read only through getters.
 */
package com.ralranix.geomatics.cloud.model.geo;

import java.util.List;

public class ElevationApiResult<T> {

    private String status;
    private List<T> results;

    public String getStatus(){
        return status;
    }

    public List<T> getResults(){
        return results;
    }
}
