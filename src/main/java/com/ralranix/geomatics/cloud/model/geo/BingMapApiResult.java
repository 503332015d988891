/*
 * Public-field classes nested as the reply is nested: reply, resource sets, resources, then point.
 * A found place's point is therefore read as
 * resourceSets.get(i).resources.get(j).point.coordinates. Any level missing from the reply stays
 * null.
 */
package com.ralranix.geomatics.cloud.model.geo;

import java.util.List;

/**
 * Bing Maps Locations reply: resource sets of found places, each with its point as
 * [latitude, longitude].
 */
public class BingMapApiResult {
    public int statusCode;
    public String statusDescription;
    public List<ResourceSetsBean> resourceSets;

    public static class ResourceSetsBean {
        public int estimatedTotal;
        public List<ResourcesBean> resources;

        public static class ResourcesBean {
            public String name;
            public PointBean point;

            public static class PointBean {
                public String type;
                /**
                 * Latitude first, then longitude.
                 */
                public List<Double> coordinates;
            }
        }
    }
}
