/*
 * Serializable latitude and longitude pair. Its only constructor takes both values, so it has no
 * no-argument constructor.
 */
package com.ralranix.geomatics.cloud.model.cloud;

import java.io.Serializable;

public class CsPoint implements Serializable {
    public double lat;
    public double lng;

    public CsPoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
