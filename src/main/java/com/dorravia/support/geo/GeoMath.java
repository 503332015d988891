/*
 * Measures path lengths and polygon areas for geographic points by first projecting each
 * latitude/longitude onto a plane and then handing the planar points to the computation functions
 * held in GeoMathPlugin. Those shared static functions are read at call time, so replacing them
 * changes all later results, and a null function raises a RuntimeException. Distances sum
 * consecutive segments in list order and do not close the path; an area needs at least three
 * points.
 */
package com.dorravia.support.geo;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有和实际地理环境有关的计算类都放在这里。比如经纬度计算，这种计算请分别放在不同的方法中（getDistance，getArea...）
 */
public class GeoMath {

    /**
     * 获得两点间的距离，单位是米
     */
    public static double getDistance(IProjection projection, ILatLng a, ILatLng b) {

        // Checks run in this order, so a missing distance function is reported before any null
        // argument.
        if (GeoMathPlugin.distanceFunction == null)
            throw new RuntimeException("Please set distance function");

        if (projection == null)
            throw new NullPointerException("projection is null");

        if (a == null)
            throw new NullPointerException("latLng a is null");

        if (b == null)
            throw new NullPointerException("latLng b is null");

        // Both points go through the same projection, so the result is in the projection's planar
        // units; with SimpleProjection that is metres.
        IPoint aPoint = projection.GeoPoint2Point(a);
        IPoint bPoint = projection.GeoPoint2Point(b);
        return GeoMathPlugin.distanceFunction.compute(aPoint, bPoint);
    }

    /**
     * 获得多个点之间的距离(以第一个点为投影基准),单位是米；
     */
    public static double getDistances(List<ILatLng> points) {
        // Fewer than two points returns 0 before the plugin check, so short lists succeed even
        // with no distance function set; a null list throws at size().
        if (points.size() < 2)
            return 0;
        // The first point is the projection base, so it maps to (0, 0) and the others become metre
        // offsets from it.
        SimpleProjection projection = new SimpleProjection(points.get(0).getLatitude(), points.get(0).getLongitude());
        double distance = 0d;

        if (GeoMathPlugin.distanceFunction == null)
            throw new RuntimeException("Please set distance function");

        List<IPoint> pointList = new ArrayList<>();
        for (ILatLng latLng : points) {
            pointList.add(projection.GeoPoint2Point(latLng));
        }
        IPoint aPoint = pointList.get(0);
        // Walks consecutive pairs: projected points (0,0), (3,4), (3,10) give 5 + 6 = 11 with the
        // default Euclidean function.
        for (int i = 1; i < pointList.size(); i++) {
            IPoint bPoint = pointList.get(i);
            distance += GeoMathPlugin.distanceFunction.compute(aPoint, bPoint);
            aPoint = bPoint;
        }
        return distance;
    }

    /**
     * 获得多个点之间的距离,单位是米；
     */
    public static double getDistances(IProjection projection, List<ILatLng> points) {

        if (GeoMathPlugin.distanceFunction == null)
            throw new RuntimeException("Please set distance function");

        if (projection == null)
            throw new NullPointerException("projection is null");

        if (points == null)
            throw new NullPointerException("points is null");

        if (points.size() < 2)
            return 0;

        double distance = 0;
        List<IPoint> pointList = new ArrayList<>();
        for (ILatLng latLng : points) {
            pointList.add(projection.GeoPoint2Point(latLng));
        }
        IPoint aPoint = pointList.get(0);
        for (int i = 1; i < pointList.size(); i++) {
            IPoint bPoint = pointList.get(i);
            distance += GeoMathPlugin.distanceFunction.compute(aPoint, bPoint);
            aPoint = bPoint;
        }
        return distance;
    }

    /**
     * 计算多边形的空间面积
     */
    public static double getAreaSize(IProjection projection, List<ILatLng> points) {
        if (GeoMathPlugin.areaSizeFunction == null)
            throw new RuntimeException("Please set area size function");

        if (projection == null)
            throw new NullPointerException("projection is null");

        if (points == null)
            throw new NullPointerException("points is null");

        // Fewer than three points cannot enclose an area, so 0 is returned without calling the
        // plugin.
        if (points.size() < 3)
            return 0d;

        List<IPoint> pointList = new ArrayList<>();
        for (ILatLng latLng : points) {
            pointList.add(projection.GeoPoint2Point(latLng));
        }
        return GeoMathPlugin.areaSizeFunction.compute(pointList);
    }
}
