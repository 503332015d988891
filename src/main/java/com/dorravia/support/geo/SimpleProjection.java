/*
 * Maps geographic degrees to metre offsets on a flat plane centred on a base point, and back,
 * using the spherical radius below.
 */
package com.dorravia.support.geo;

/**
 * 缺点：在划分区域不大时有效，否则失真
 */
public class SimpleProjection implements IProjection {

    /**
     * 地球半径，单位m
     */
    private static final double EARTH_RADIUS = 6378137;

    private ILatLng base;

    /**
     * Radius of the latitude circle through the base point; for base latitude 60° it is 6378137 ×
     * 0.5 = 3189068.5 m.
     */
    private double deltaR = 0;

    public SimpleProjection(double basePointLat, double basePointLong) {
        this(new LatLng(basePointLat, basePointLong));
    }

    public SimpleProjection(ILatLng basePoint) {
        this.base = basePoint;
        // The cosine is taken once at the base latitude and reused for every point, so east-west
        // scaling is exact only at that latitude.
        deltaR = EARTH_RADIUS * Math.cos(basePoint.getLatitude() * Math.PI / 180);
    }

    /**
     * 地球模型坐标转平面模型坐标
     */
    @Override
    public IPoint GeoPoint2Point(ILatLng point) {

        double deltaLat = point.getLatitude() - base.getLatitude();
        double deltaLong = point.getLongitude() - base.getLongitude();
        // At base latitude 60°, 0.001° of longitude gives x ≈ 55.66 m and 0.001° of latitude gives
        // y ≈ 111.32 m.
        double x = deltaR * deltaLong * Math.PI / 180;
        double y = EARTH_RADIUS * deltaLat * Math.PI / 180;

        return new Point(x, y);
    }

    @Override
    public ILatLng Point2GeoPoint(IPoint point) {
        return Point2GeoPoint(point.getX(), point.getY());
    }

    @Override
    public ILatLng Point2GeoPoint(double pointX, double pointY) {
        // Exact inverse of the forward formulas; as the base nears a pole deltaR nears zero and
        // longitude offsets grow without bound.
        double deltaLat = pointY * 180 / (Math.PI * EARTH_RADIUS);
        double deltaLong = pointX * 180 / (Math.PI * deltaR);
        return new LatLng(base.getLatitude() + deltaLat, base.getLongitude() + deltaLong);
    }

    public ILatLng getBase() {
        return base;
    }
}
