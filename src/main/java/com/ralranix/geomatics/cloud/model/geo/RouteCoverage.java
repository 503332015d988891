/*
 * A mutable holder of two point lists with getters and setters, so it can be built before sending.
 * The setters keep the given lists, not copies. PointBean has an empty constructor that leaves
 * both values at 0, and a constructor taking latitude then longitude.
 */
package com.ralranix.geomatics.cloud.model.geo;

import java.util.List;

/**
 * The ground a route covers: the line from its last waypoint to a given point, and the polygon
 * around its waypoints. Sent to the geo service for the flight-safety check.
 */
public class RouteCoverage {
    private List<PointBean> line;
    private List<PointBean> polygon;

    public List<PointBean> getLine() {
        return line;
    }

    public void setLine(List<PointBean> line) {
        this.line = line;
    }

    public List<PointBean> getPolygon() {
        return polygon;
    }

    public void setPolygon(List<PointBean> polygon) {
        this.polygon = polygon;
    }

    public static class PointBean {
        private double lat;
        private double lng;

        public PointBean() {
        }

        /**
         * Latitude comes first; for example, PointBean(30.5, 114.3) sets lat 30.5 and lng 114.3.
         */
        public PointBean(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
