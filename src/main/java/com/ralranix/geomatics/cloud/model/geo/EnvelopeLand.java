/*
 * Describes one land parcel with a uuid, a code and its boundary as a list of points, each holding
 * a sequence number, longitude and latitude.
 */
package com.ralranix.geomatics.cloud.model.geo;

import java.util.List;

/**
 * 航测云地块描述
 */
public class EnvelopeLand {

    private String uuid; // land uuid
    private String code; // land name

    private List<GeometryBean> geometry; // myLand points

    public String getUuid() {
        return uuid;
    }

    public String getCode() {
        return code;
    }

    public List<GeometryBean> getGeometry() {
        return geometry;
    }


    public static class GeometryBean {
        public int seq;
        public double lng;
        public double lat;
    }
}
