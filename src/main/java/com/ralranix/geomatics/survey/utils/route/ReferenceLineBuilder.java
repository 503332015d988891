/*
 * Turns lat/lng boundary points into survey reference lines: it projects them to plane coordinates
 * with a SimpleProjection built from the first point, runs PathBuilder, and projects each line's
 * ends back. getRefPointsByBoundary flattens the lines into one back-and-forth waypoint list,
 * optionally followed by the perpendicular set. generateReferenceLines instead fills a Land's two
 * RefLine lists, or, for inspection plans, joins consecutive boundary points. The camera's
 * horiStep serves as line spacing and vtStep as the minimum line length.
 */
package com.ralranix.geomatics.survey.utils.route;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.ralranix.geomatics.repository.model.camera.XCameraConfig;
import com.ralranix.geomatics.repository.model.land.Land;
import com.ralranix.geomatics.repository.model.land.RefLine;
import com.ralranix.geomatics.repository.model.land.RefPoint;
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum;
import com.ralranix.geomatics.repository.model.route.WayPoint;
import com.ralranix.geomatics.utils.JtsUtils;
import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.IPoint;
import com.dorravia.support.geo.LatLng;
import com.dorravia.support.geo.Point;
import com.dorravia.support.geo.SimpleProjection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ReferenceLineBuilder {

    /**
     * Returns n + 1 coordinates, with the first repeated at the end because a JTS polygon ring
     * must be closed; the closing entry is the same Coordinate object as the first.
     */
    public static Coordinate[] ILatLng2CoordinateForBoundary(List<ILatLng> geoPoints, SimpleProjection map) {

        Coordinate[] coordinates = new Coordinate[geoPoints.size() + 1 ];
        for (int i = 0; i < geoPoints.size(); i++) {
            ILatLng ILatLng = geoPoints.get(i);
            IPoint point = map.GeoPoint2Point(ILatLng);
            coordinates[i] = new Coordinate(point.getX(), point.getY());
        }
        //闭合
        coordinates[geoPoints.size()] = coordinates[0];
        return coordinates;
    }


    public static List<WayPoint> getRefPointsByBoundary(List<ILatLng> ILatLngList, XCameraConfig cameraConfig, boolean needLine2) {
        List<WayPoint> refPointsList1 = new ArrayList<>();
        List<WayPoint> refPointsList2 = new ArrayList<>();
        // Fewer than three points cannot make a polygon; the returned empty list is immutable.
        if (ILatLngList.size() < 3) {
            return Collections.emptyList();
        }
        // horiStep becomes the line spacing and vtStep the photo step below which lines are
        // dropped.
        double flightHeight = cameraConfig.getHoriStep();
        double vtStep = cameraConfig.getVtStep();
        SimpleProjection projection = new SimpleProjection(ILatLngList.get(0));
        Polygon polygon = JtsUtils.sGeometryFactory.createPolygon(ILatLng2CoordinateForBoundary(ILatLngList,projection));
        PathBuilder builder = new PathBuilder()
                .setPhotoStep(vtStep)
                .setBoundary(polygon)
                .setPathOffset(flightHeight);
        builder.compute();
        List<LineString> lines1 = builder.getLines1();
        List<LineString> lines2 = builder.getLines2();
        if (lines1 != null) {
            // Reverses the builder's own list in place, so the route starts from the last line
            // generated.
            Collections.reverse(lines1);
            int size = lines1.size();
            boolean flag = false;
            for (int i = 0; i < size; i++) {
                LineString lineString = lines1.get(i);
                Coordinate[] coordinates = lineString.getCoordinates();
                // Only the first two coordinates of each line are read.
                ILatLng start = projection.Point2GeoPoint(new Point(coordinates[0].x, coordinates[0].y));
                ILatLng end = projection.Point2GeoPoint(new Point(coordinates[1].x, coordinates[1].y));
                // Direction alternates per line so the path snakes: lines a→b then c→d give
                // waypoints a, b, d, c.
                if (flag) {
                    refPointsList1.add(new WayPoint(end.getLatitude(), end.getLongitude()));
                    refPointsList1.add(new WayPoint(start.getLatitude(), start.getLongitude()));
                    flag = false;
                } else {
                    refPointsList1.add(new WayPoint(start.getLatitude(), start.getLongitude()));
                    refPointsList1.add(new WayPoint(end.getLatitude(), end.getLongitude()));
                    flag = true;
                }
            }

            //清空多余拐点
            RouteBuilderV2.fixWayPoint(refPointsList1);
            if (refPointsList1.size() > 0) {
                // Flagged before the second set is appended, so it marks the point joining the two
                // sets, or the route's end when there is no second set.
                refPointsList1.get(refPointsList1.size() - 1).setTransferPoint(true);
            }
        }


        // The second set starts its own alternation and gets no flag.
        if (needLine2 && lines2 != null) {
            Collections.reverse(lines2);
            int size = lines2.size();
            boolean flag = false;
            for (int i = 0; i < size; i++) {
                LineString lineString = lines2.get(i);
                Coordinate[] coordinates = lineString.getCoordinates();
                ILatLng start = projection.Point2GeoPoint(new Point(coordinates[0].x, coordinates[0].y));
                ILatLng end = projection.Point2GeoPoint(new Point(coordinates[1].x, coordinates[1].y));
                if (flag) {
                    refPointsList2.add(new WayPoint(end.getLatitude(), end.getLongitude()));
                    refPointsList2.add(new WayPoint(start.getLatitude(), start.getLongitude()));
                    flag = false;
                } else {
                    refPointsList2.add(new WayPoint(start.getLatitude(), start.getLongitude()));
                    refPointsList2.add(new WayPoint(end.getLatitude(), end.getLongitude()));
                    flag = true;
                }
            }

            //清空多余拐点
            RouteBuilderV2.fixWayPoint(refPointsList2);
            //合并两组航线
            refPointsList1.addAll(refPointsList2);
        }


        return refPointsList1;
    }


    /**
     * 根据地块边界坐标点生成所有参考线(有序)
     *
     * @param landModel 地块数据模型
     */
    public static void generateReferenceLines(Land landModel) {
        if (landModel == null) {
            return;
        }
        // Cleared before any validation, so a land with too few points ends with no reference
        // lines.
        landModel.getRefLine1().clear();
        landModel.getRefLine2().clear();
        List<ILatLng> ILatLngList = new ArrayList<>();
        List<LatLng> landLatLngList = landModel.getPoints();
        for (LatLng latLng : landLatLngList) {
            ILatLngList.add(latLng);
        }
        double flightHeight = landModel.getConfig().getHoriStep();
        double vtStep = landModel.getConfig().getVtStep();
        // Two points are enough for the inspection path; the polygon path below needs at least
        // three points and returns early otherwise.
        if (ILatLngList.size() < 2) {
            return;
        }
        // Inspection follows the boundary points in order instead of sweeping the area.
        if (landModel.getPlaningType() == PlanningTypeEnum.INSPECT) {
            // Overwrites the config's flight height and vtStep with 10; the values read above were
            // taken beforehand.
            landModel.getConfig().setFlightHeight(10);
            landModel.getConfig().setVtStep(10);
            int size = ILatLngList.size();
            int index = 0;
            // 相邻两点组成一条参考线,i 在循环体内递增
            for (int i = 0; i < size - 1; ) {
                List<RefPoint> list = new ArrayList<>();
                RefPoint start = new RefPoint(ILatLngList.get(i).getLatitude(), ILatLngList.get(i).getLongitude());
                RefPoint end = new RefPoint(ILatLngList.get(++i).getLatitude(), ILatLngList.get(i).getLongitude());
                list.add(start);
                list.add(end);

                RefLine refLine = new RefLine(index, list);
                landModel.getRefLine1().add(refLine);
                index++;
            }
            landModel.initProgress();
            return;
        }
        if (ILatLngList.size() < 3) {
            return;
        }
        SimpleProjection projection = new SimpleProjection(ILatLngList.get(0));
        Polygon polygon = JtsUtils.sGeometryFactory.createPolygon(ILatLng2CoordinateForBoundary(ILatLngList, projection));
        PathBuilder builder = new PathBuilder()
                .setPhotoStep(vtStep)
                .setBoundary(polygon)
                .setPathOffset(flightHeight);
        builder.compute();
        List<LineString> lines1 = builder.getLines1();
        List<LineString> lines2 = builder.getLines2();
        // If either set is null, neither list is filled and initProgress is not called.
        if (lines1 != null && lines2 != null) {
            // Each line becomes two consecutive points, which pointsToLines pairs back into one
            // RefLine per line, with no direction alternation.
            List<ILatLng> refPoints1 = LineStringsToPoints(lines1, projection);
            List<ILatLng> refPoints2 = LineStringsToPoints(lines2, projection);
            landModel.getRefLine1().addAll(pointsToLines(refPoints1));
            landModel.getRefLine2().addAll(pointsToLines(refPoints2));
            landModel.initProgress();
        }
    }

    /**
     * Reverses the given list in place, then emits each line's first two coordinates as geo points
     * in their own order.
     */
    private static List<ILatLng> LineStringsToPoints(List<LineString> lineStrings, SimpleProjection projection) {
        List<ILatLng> ILatLngList = new ArrayList<>();
        Collections.reverse(lineStrings);
        int size = lineStrings.size();
        Timber.d("lines size:" + size);
        for (int i = 0; i < size; i++) {
            LineString lineString = lineStrings.get(i);
            Coordinate[] coordinates = lineString.getCoordinates();
            ILatLngList.add(projection.Point2GeoPoint(new Point(coordinates[0].x, coordinates[0].y)));
            ILatLngList.add(projection.Point2GeoPoint(new Point(coordinates[1].x, coordinates[1].y)));
        }
        return ILatLngList;
    }

    /**
     * Pairs points (0,1), (2,3), and so on; an odd trailing point is dropped, so 5 points give 2
     * lines.
     */
    private static List<RefLine> pointsToLines(List<ILatLng> ILatLngList) {
        List<RefLine> refPointsList = new ArrayList<>();
        int size = ILatLngList.size();
        int line = 0;
        for (int i = 0; i < size; i++) {
            if (i + 1 >= size) {
                continue;
            }
            List<RefPoint> refLinePointList = new ArrayList<>();
            RefPoint point1 = new RefPoint(ILatLngList.get(i).getLatitude(), ILatLngList.get(i).getLongitude());
            RefPoint point2 = new RefPoint(ILatLngList.get(i + 1).getLatitude(), ILatLngList.get(i + 1).getLongitude());
            refLinePointList.add(point1);
            refLinePointList.add(point2);
            refPointsList.add(new RefLine(line, refLinePointList));
            // Together with the loop's i++, this moves on to the next pair.
            i = i + 1;
            line++;
        }
        return refPointsList;
    }
}
