/*
 * Converts a list of latitude/longitude points into a WKT string for a point, line or polygon,
 * built with the shared JTS geometry factory. The point count must fit the requested type,
 * otherwise null is returned.
 */
package com.ralranix.geomatics.data.utils;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.ralranix.geomatics.data.map.GeometryType;
import com.ralranix.geomatics.utils.JtsUtils;
import com.dorravia.support.geo.ILatLng;

import java.util.ArrayList;
import java.util.List;

public class GeometryUtils {
    public static String getWKT(List<? extends ILatLng> latLngs, GeometryType type) {
        List<Coordinate> coordinateList = new ArrayList<>();
        for (int i = 0; i < latLngs.size(); i++) {
            ILatLng latLng = latLngs.get(i);
            // JTS coordinates are x then y, so longitude goes first and latitude second.
            Coordinate coordinate = new Coordinate(latLng.getLongitude(), latLng.getLatitude());
            coordinateList.add(coordinate);
        }
        int size = coordinateList.size();
        if (size == 1 && type == GeometryType.POINT) {//点
            Coordinate ca = coordinateList.get(0);
            Point point = JtsUtils.sGeometryFactory.createPoint(ca);
            return point.toText();
        } else if (size > 1 && type == GeometryType.LINE) {//线
            Coordinate[] cs = new Coordinate[size];
            coordinateList.toArray(cs);
            LineString ln = JtsUtils.sGeometryFactory.createLineString(cs);
            return ln.toText();
        } else if (size > 2 && type == GeometryType.POLYGON) {//面
            // The ring is closed by repeating the first point, so the array needs size + 1 slots:
            // for example, 3 points become 4, with the last equal to the first.
            coordinateList.add(coordinateList.get(0));//闭合
            Coordinate[] cs = new Coordinate[size + 1];
            coordinateList.toArray(cs);
            Polygon polygon = JtsUtils.sGeometryFactory.createPolygon(cs);
            return polygon.toText();
        }
        // Reached on a type/count mismatch, for example an empty list, 2 points with POLYGON, or 1
        // point with LINE.
        return null;
    }
}
