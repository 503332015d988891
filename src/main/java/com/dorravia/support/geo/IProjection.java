/*
 * Converts geographic points to plane points and back, by object or raw coordinates.
 */
package com.dorravia.support.geo;

/**
 * 地球模型和平面模型的坐标转换
 */
public interface IProjection {

    IPoint GeoPoint2Point(ILatLng point);

    ILatLng Point2GeoPoint(IPoint point);

    ILatLng Point2GeoPoint(double x, double y);
}
