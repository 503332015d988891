/*
 * Turns a latitude/longitude boundary into flight lines. It projects the vertices to planar metres
 * around the first vertex, runs PathBuilder, and projects the line endpoints back.
 * getRefPointsByBoundary emits WayPoints in back-and-forth order and straightens them with
 * fixWayPoint. generateReferenceLines stores start/end pairs as RefLines on a Land; for the
 * inspection type it skips PathBuilder and makes one RefLine per consecutive pair of boundary
 * points.
 */
package com.ralranix.geomatics.repository.utils;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.ralranix.geomatics.repository.model.camera.XCameraConfig;
import com.ralranix.geomatics.repository.model.land.Land;
import com.ralranix.geomatics.repository.model.land.RefLine;
import com.ralranix.geomatics.repository.model.land.RefPoint;
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum;
import com.ralranix.geomatics.repository.model.route.WayPoint;
import com.ralranix.geomatics.utils.JtsUtils;
import com.ralranix.geomatics.utils.LogUtils;
import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.IPoint;
import com.dorravia.support.geo.LatLng;
import com.dorravia.support.geo.Point;
import com.dorravia.support.geo.SimpleProjection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReferenceLineBuilder {

    /**
     * Returns one more entry than the input and repeats the first Coordinate instance at the end
     * to close the ring; four vertices give five coordinates.
     */
    public static Coordinate[] ILatLng2CoordinateForBoundary(List<ILatLng> latLngList, SimpleProjection projection) {
        //封闭图形
        Coordinate[] coors = new Coordinate[latLngList.size() + 1];
        for (int i = 0; i < latLngList.size(); i++) {
            IPoint point = projection.GeoPoint2Point(latLngList.get(i));
            coors[i] = new Coordinate(point.getX(), point.getY());
        }
        coors[latLngList.size()] = coors[0];
        return coors;
    }

    /**
     * 根据地块生成航点
     *
     * @param latLngList 地块边界
     * @param config     配置信息
     * @param isDouble   是否双路径
     * @return 航点列表
     */
    public static List<WayPoint> getRefPointsByBoundary(List<ILatLng> latLngList, XCameraConfig config, boolean isDouble) {
        // Direction-1 points go into refPoints, and direction-2 points are collected separately
        // and appended last. Fewer than three vertices return an immutable empty list.
        List<WayPoint> refPoints = new ArrayList<WayPoint>();
        List<WayPoint> refPoints2 = new ArrayList<WayPoint>();
        if (latLngList.size() < 3)
            return Collections.emptyList();

        // The horizontal step becomes the line spacing and the vertical step becomes the minimum
        // line length.
        final double horizontalOffset = config.getHoriStep();
        double vticaloffset = config.getVtStep();
        SimpleProjection projection = new SimpleProjection(latLngList.get(0));
        Coordinate[] coordinates = ILatLng2CoordinateForBoundary(latLngList, projection);
        Polygon boundary = JtsUtils.sGeometryFactory.createPolygon(coordinates);
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.setPhotoStep(vticaloffset)
                .setBoundary(boundary)
                .setPathOffset(horizontalOffset);

        pathBuilder.compute();
        List<LineString> lines1 = pathBuilder.getLines1();

        if (lines1 != null) {
            // Reverses the builder's own list in place, so a later getLines1() call sees the new
            // order.
            Collections.reverse(lines1);
            int size = lines1.size();
            // Each odd-index line is emitted end first, which makes a serpentine: lines L0, L1
            // give L0 start, L0 end, L1 end, L1 start.
            boolean isCloudwise = false;
            for (int i = 0; i < size; i++) {
                // Only the first two coordinates of each line are read.
                Coordinate[] temp = lines1.get(i).getCoordinates();
                ILatLng start = projection.Point2GeoPoint(new Point(temp[0].x, temp[0].y));
                ILatLng end = projection.Point2GeoPoint(new Point(temp[1].x, temp[1].y));
                if (isCloudwise) {
                    refPoints.add(new WayPoint(end.getLatitude(), end.getLongitude()));
                    refPoints.add(new WayPoint(start.getLatitude(), start.getLongitude()));
                    isCloudwise = false;
                } else {
                    refPoints.add(new WayPoint(start.getLatitude(), start.getLongitude()));
                    refPoints.add(new WayPoint(end.getLatitude(), end.getLongitude()));
                    isCloudwise = true;
                }
            }
            //修正地块路径点位 拐角处的校正

            fixWayPoint(refPoints);
            if (refPoints.size() > 0) {
                // The last direction-1 point is marked as a transfer point, just before any
                // direction-2 points are appended.
                refPoints.get(refPoints.size() - 1).setTransferPoint(true);
            }

        }

        if (isDouble) {
            List<LineString> lines2 = pathBuilder.getLines2();
            if (lines2 != null) {
                Collections.reverse(lines2);
                int size = lines2.size();
                boolean isCloudwise = false;
                for (int i = 0; i < size; i++) {
                    Coordinate[] temp = lines2.get(i).getCoordinates();
                    ILatLng start = projection.Point2GeoPoint(new Point(temp[0].x, temp[0].y));
                    ILatLng end = projection.Point2GeoPoint(new Point(temp[1].x, temp[1].y));
                    if (isCloudwise) {
                        refPoints2.add(new WayPoint(end.getLatitude(), end.getLongitude()));
                        refPoints2.add(new WayPoint(start.getLatitude(), start.getLongitude()));
                        isCloudwise = false;
                    } else {
                        refPoints2.add(new WayPoint(start.getLatitude(), start.getLongitude()));
                        refPoints2.add(new WayPoint(end.getLatitude(), end.getLongitude()));
                        isCloudwise = true;
                    }
                }
                // Straightened on its own, so the corner alignment uses this direction's first leg
                // and not direction 1's.
                fixWayPoint(refPoints2);
                refPoints.addAll(refPoints2);
            }
        }
        return refPoints;
    }


    /**
     * 生成基准线
     *
     * @param land 地块信息
     */
    public static void generateReferenceLines(Land land) {
        if (land == null) {
            return;
        }
        // Cleared before any check, so every early return below leaves both lists empty.
        land.getRefLine1().clear();
        land.getRefLine2().clear();

        List<ILatLng> pointList = new ArrayList<>();
        for (LatLng latLng : land.getPoints()) {
            pointList.add(latLng);
        }
        double horiStep = land.getConfig().getHoriStep();
        double vtStep = land.getConfig().getVtStep();
        //坐标数量校验
        if (pointList.size() < 2) {
            return;
        }

        //巡检生成航点
        if (land.getPlaningType() == PlanningTypeEnum.INSPECT) {
            // Overwrites the land's config for inspection; the vtStep read above keeps the old
            // value but is not used in this branch.
            land.getConfig().setFlightHeight(10.0);
            land.getConfig().setVtStep(10.0);
            int size = pointList.size();
            int index = 0;
            // Consecutive points are paired without wrapping back to the first, so n points give n
            // - 1 lines.
            for (int i = 0; i < size - 1; i++) {
                List<RefPoint> refPoints = new ArrayList<>();
                RefPoint p1 = new RefPoint(pointList.get(i).getLatitude(), pointList.get(i).getLongitude());
                RefPoint p2 = new RefPoint(pointList.get(i + 1).getLatitude(), pointList.get(i + 1).getLongitude());
                refPoints.add(p1);
                refPoints.add(p2);
                RefLine line = new RefLine(index, refPoints);
                land.getRefLine1().add(line);
                index++;
            }
            land.initProgress();
            return;
        }

        // PathBuilder needs a polygon, so fewer than three points stop here.
        if (pointList.size() < 3) {
            return;
        }
        SimpleProjection projection = new SimpleProjection(pointList.get(0));//投影坐标系 以第一个点为中心
        Coordinate[] coordinates = ILatLng2CoordinateForBoundary(pointList, projection);
        Polygon boundary = JtsUtils.sGeometryFactory.createPolygon(coordinates);
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.setPhotoStep(vtStep)
                .setBoundary(boundary)
                .setPathOffset(horiStep);
        pathBuilder.compute();
        List<LineString> lineStringList1 = pathBuilder.getLines1();
        List<LineString> lineStringList2 = pathBuilder.getLines2();

        if (lineStringList1 == null || lineStringList2 == null) {
            return;
        }

        // LineStringsToPoints reverses each builder list in place before reading it.
        List<ILatLng> pointsList1 = LineStringsToPoints(lineStringList1, projection);
        List<ILatLng> pointsList2 = LineStringsToPoints(lineStringList2, projection);

        land.getRefLine1().addAll(pointsToLines(pointsList1));
        land.getRefLine2().addAll(pointsToLines(pointsList2));
        land.initProgress();
    }

    /**
     * Unlike getRefPointsByBoundary, every line keeps its start-then-end order, so each line adds
     * exactly two points.
     */
    private static List<ILatLng> LineStringsToPoints(List<LineString> lineStringList, SimpleProjection projection) {
        List<ILatLng> pointsList = new ArrayList<>();
        Collections.reverse(lineStringList);
        int size = lineStringList.size();
        LogUtils.INSTANCE.d("lines size:" + size);
        for (int i = 0; i < size; i++) {
            Coordinate[] temp = lineStringList.get(i).getCoordinates();
            ILatLng start = projection.Point2GeoPoint(new Point(temp[0].x, temp[0].y));
            ILatLng end = projection.Point2GeoPoint(new Point(temp[1].x, temp[1].y));
            //都保持正向飞行 方便分割
            pointsList.add(start);
            pointsList.add(end);
        }
        return pointsList;
    }

    /**
     * 转换成航线
     */
    private static List<RefLine> pointsToLines(List<ILatLng> pointList) {
        int index = 0;
        List<RefLine> lines = new ArrayList<>();
        int size = pointList.size();
        for (int i = 0; i < size; i++) {
            if ((i + 1) >= size) {
                break;
            }
            List<RefPoint> refPointList = new ArrayList<>();
            RefPoint p1 = new RefPoint(pointList.get(i).getLatitude(), pointList.get(i).getLongitude());
            RefPoint p2 = new RefPoint(pointList.get(i + 1).getLatitude(), pointList.get(i + 1).getLongitude());
            refPointList.add(p1);
            refPointList.add(p2);
            i++;
            RefLine refLine = new RefLine(index, refPointList);
            lines.add(refLine);
            index++;
        }
        return lines;
    }


    /**
     * Expects waypoints in leg pairs. It projects them around the first point and rotates
     * everything by minus the first leg's angle from JtsUtils.getDegree. Then it gives each leg's
     * end point the x of its start and puts adjacent corners at one shared y. Finally it rotates
     * back and writes the results into the same WayPoint objects.
     */
    public static void fixWayPoint(List<WayPoint> wayPoints) {
        if (wayPoints == null || wayPoints.size() < 2) {
            return;
        }
        int size = wayPoints.size();
        SimpleProjection projection = new SimpleProjection(wayPoints.get(0));
        IPoint start = projection.GeoPoint2Point(wayPoints.get(0));
        IPoint end = projection.GeoPoint2Point(wayPoints.get(1));
        double degree = JtsUtils.getDegree(start.getX(), start.getY(), end.getX(), end.getY());
        LogUtils.INSTANCE.d("route degree:" + degree);
        Coordinate[] coordinateTempArray;

        boolean reverse = false;
        int pointIndex = 0;
        Coordinate[] coordinates = new Coordinate[size];
        LineString offLinestring;
        for (int i = 0; i < size - 1; i = i + 2) {
            IPoint start1 = projection.GeoPoint2Point(wayPoints.get(i));
            IPoint end1 = projection.GeoPoint2Point(wayPoints.get(i + 1));
            // From the second leg on, the line is built end to start and copied back to front, so
            // the coordinates keep the waypoint order.
            if (reverse) {
                offLinestring = JtsUtils.createLine(new Coordinate(end1.getX(), end1.getY()), new Coordinate(start1.getX(), start1.getY()));
            } else {
                offLinestring = JtsUtils.createLine(new Coordinate(start1.getX(), start1.getY()), new Coordinate(end1.getX(), end1.getY()));
            }
            AffineTransformation t = AffineTransformation.rotationInstance(Math.toRadians(-degree));
            LineString rotatedLS = (LineString) t.transform(offLinestring);
            coordinateTempArray = rotatedLS.getCoordinates();
            int coorSize = coordinateTempArray.length;


            if (reverse) {
                for (int j = coorSize - 1; j >= 0; j--) {
                    coordinates[pointIndex++] = coordinateTempArray[j];
                }
            } else {
                for (int j = 0; j < coorSize; j++) {
                    coordinates[pointIndex++] = coordinateTempArray[j];
                }
            }

            reverse = true;
        }


        //拐角处再校准
        for (int i = 0; i < size - 3; i = i + 2) {
            Coordinate coordinateTemp1 = coordinates[i];
            Coordinate coordinateTemp2 = coordinates[i + 1];
            Coordinate coordinateTemp3 = coordinates[i + 2];
            Coordinate coordinateTemp4 = coordinates[i + 3];

            // Mutates the shared Coordinate objects, so these edits carry into later iterations
            // and into the final line.
            coordinateTemp2.x = coordinateTemp1.x;
            coordinateTemp4.x = coordinateTemp3.x;


            // Upward leg: ys 0→100 with next start 98 give corner y 100. Downward leg: ys 100→2
            // with next start 0 give 0. Both corner points take that y.
            if (coordinateTemp1.y < coordinateTemp2.y) {
                coordinateTemp2.y = Math.max(coordinateTemp2.y, coordinateTemp3.y);
                //得到较大
            } else {
                //得到较小
                coordinateTemp2.y = Math.min(coordinateTemp2.y, coordinateTemp3.y);
            }
            coordinateTemp3.y = coordinateTemp2.y;

        }

        LineString orignalunEditLine = JtsUtils.sGeometryFactory.createLineString(coordinates);
        LogUtils.INSTANCE.d("fixed:" + orignalunEditLine.toString());
        AffineTransformation t2 = AffineTransformation.rotationInstance(Math.toRadians(degree));
        LineString unEditLine = (LineString) t2.transform(orignalunEditLine);
        LogUtils.INSTANCE.d("restoreLine:" + unEditLine.toString());
        Coordinate[] unEditedCoor = unEditLine.getCoordinates();

        // Converted with the projection centred on the first waypoint that was used going in, so
        // the points return to their own frame.
        for (int i = 0; i < size; i++) {
            ILatLng finalLatlng = projection.Point2GeoPoint(new Point(unEditedCoor[i].x, unEditedCoor[i].y));
            wayPoints.get(i).setLatitude(finalLatlng.getLatitude());
            wayPoints.get(i).setLongitude(finalLatlng.getLongitude());
        }
    }

}
