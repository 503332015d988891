/*
 * Provides one static GeometryFactory, created when the class loads, so every caller builds JTS
 * geometries with the same factory settings.
 */
package com.dorravia.support.math.jts;

import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * Holds the one JTS GeometryFactory (default precision model, no SRID) that the geometry code
 * shares.
 */
public class JtsHelper {

    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    private JtsHelper() {
    }

    public static GeometryFactory getGeometryFactory() {
        return GEOMETRY_FACTORY;
    }
}
