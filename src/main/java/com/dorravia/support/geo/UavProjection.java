/*
 * Converts between geographic degrees and plane offsets from a base point using a fixed scale
 * factor, without implementing IProjection. Unlike SimpleProjection, the longitude term uses the
 * cosine of the converted point's own latitude.
 */
package com.dorravia.support.geo;

public class UavProjection {

    /**
     * 经度和距离的换算系数
     */
    public static final double COEFFICIENT = 0.01112;

    private ILatLng basePoint;

    public UavProjection(double cLatitude, double cLongitude) {
        this(new LatLng(cLatitude, cLongitude));
    }

    public UavProjection(ILatLng basePoint) {
        this.basePoint = basePoint;
    }

    public Point GeoPoint2Point(ILatLng point) {
        double x = (point.getLongitude() - basePoint.getLongitude()) * 1e7 * COEFFICIENT * Math.cos(point.getLatitude() * Math.PI / 180);
        double y = (point.getLatitude() - basePoint.getLatitude()) * 1e7 * COEFFICIENT;
        return new Point(x, y);
    }

    public ILatLng Point2GeoPoint(Point point) {
        return Point2GeoPoint(point.getX(), point.getY());
    }

    public ILatLng Point2GeoPoint(double pointX, double pointY) {
        // Latitude is recovered first because the longitude step divides by the cosine of that
        // same latitude, mirroring the forward formula so a round trip returns the original point
        // up to rounding.
        double lat = pointY / COEFFICIENT * 1e-7 + basePoint.getLatitude();
        double lng = (pointX / (Math.cos(lat * Math.PI / 180))) / COEFFICIENT * 1e-7 + basePoint.getLongitude();
        return new LatLng(lat, lng);
    }
}
