/*
 * Derives measurements and coverage shapes from a route's waypoint list. The area methods sum the
 * spherical distance of each consecutive leg times the route's horizontal step; the length methods
 * treat waypoints as pairs, adding each pair's distance plus a half-circle turn of diameter
 * horiStep between pairs. The coverage methods draw a closed outline by walking alternate pairs
 * forward and the other pairs back, plus a line from the last waypoint to a given location;
 * getRouteCoverage3 then projects that outline to a plane, buffers it with JTS and projects the
 * result back. All methods are static and keep no state.
 */
package com.ralranix.geomatics.utils;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.ralranix.geomatics.cloud.model.geo.RouteCoverage;
import com.ralranix.geomatics.repository.model.route.Route;
import com.ralranix.geomatics.repository.model.route.WayPoint;
import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.IPoint;
import com.dorravia.support.geo.LatLng;
import com.dorravia.support.geo.SimpleProjection;
import com.dorravia.support.geo.util.SphericalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RouteUtil {
    /**
     * Sums each consecutive leg's distance times horiStep; legs of 100 and 50 with horiStep 10
     * give 1500. An empty or one-point list gives 0, and unlike getAreaSize there are no null
     * guards, so a null route or waypoint list throws.
     */
    public static double computeAreaSize(Route route) {
        double size = 0d;
        double horiStep = route.config.getHoriStep();
        List<WayPoint> waypoints = route.waypoints;
        WayPoint currentWayPoint = null, previousWayPoint = null;
        for (int i = 0; i < waypoints.size(); i++) {
            currentWayPoint = waypoints.get(i);
            if (previousWayPoint != null) {
                size += SphericalUtil.computeDistanceBetween(previousWayPoint, currentWayPoint) * horiStep;

            }
            previousWayPoint = currentWayPoint;
        }
        return size;
    }

    /**
     * 计算打断点时的面积
     *
     * @param route
     * @param breakPoint
     * @return
     */
    public static double getAreaSize(Route route, int breakPoint) {
        // Returns 0 for a null route or list, a breakPoint below 1 (no leg reached yet) or a zero
        // horiStep.
        if (route == null) {
            return 0d;
        } else if (route.waypoints == null) {
            return 0d;
        } else if (breakPoint < 1) {
            return 0d;
        } else if (route.config.getHoriStep() == 0) {
            return 0d;
        }

        // breakPoint is an inclusive waypoint index, so it is clamped to the last index; with 5
        // waypoints, breakPoint 9 sums all four legs, while breakPoint 2 sums legs 0-1 and 1-2.
        if (breakPoint >= route.waypoints.size()) {
            breakPoint = route.waypoints.size() - 1;
        }

        double size = 0d;
        double horiStep = route.config.getHoriStep();
        List<WayPoint> waypoints = route.waypoints;
        WayPoint currentWayPoint = null, previousWayPoint = null;
        for (int i = 0; i <= breakPoint; i++) {
            currentWayPoint = waypoints.get(i);
            if (previousWayPoint != null) {
                size += SphericalUtil.computeDistanceBetween(previousWayPoint, currentWayPoint) * horiStep;

            }
            previousWayPoint = currentWayPoint;
        }

        return size;
    }

    /**
     * 计算航线总长度
     *
     * @param route
     * @return
     */
    public static double getLength(Route route) {
        // Passes the size as breakPoint to measure every pair; route.waypoints is dereferenced
        // here, so a null route or list throws before the guards of the two-argument form run.
        return getLength(route, route.waypoints.size());

    }

    /**
     * 计算打断点时的长度
     *
     * @param route
     * @param breakPoint
     * @return
     */
    public static double getLength(Route route, int breakPoint) {


        if (route == null) {
            return 0;
        } else if (route.waypoints == null) {
            return 0;
        }

        double horiStep = route.config.getHoriStep();
        if (horiStep == 0) {

            return 0;
        }

        // Length of a half circle whose diameter is horiStep, counted as the turn between adjacent
        // pairs; horiStep 10 gives about 15.71.
        double turnDis = horiStep * Math.PI / 2.0;

        List<WayPoint> waypoints = route.waypoints;
        // Here breakPoint counts waypoints rather than indexing one, so it is clamped to the size
        // instead of size - 1; zero or a negative value yields 0.
        if (breakPoint >= route.waypoints.size()) {
            breakPoint = route.waypoints.size();
        }

        double len = 0;
        // Steps two at a time: each pass measures the pair (i, i+1), and the gap from i+1 to i+2
        // is replaced by turnDis. With 6 waypoints, i runs 0, 2, 4 and gives d01 + d23 + d45 + 2 *
        // turnDis; with an odd count the last waypoint is never measured.
        for (int i = 0; i < breakPoint - 1; ) {
            double dis = SphericalUtil.computeDistanceBetween(waypoints.get(i), waypoints.get(i + 1));

            // Only the route's final pair skips the turn; when breakPoint stops earlier, the last
            // measured pair still gets one, so breakPoint 4 of 6 gives d01 + d23 + 2 * turnDis.
            if (i != route.waypoints.size() - 2) {
                dis += turnDis;
            }
            len += dis;

            i += 2;
        }
        return len;

    }

    /**
     * 计算航点列表的长度
     *
     * @param waypoints
     * @param horiStep
     * @return
     */
    public static double getLength(List<WayPoint> waypoints, double horiStep) {
        // Same pairwise length as getLength(route, breakPoint) over the whole list, guarded
        // against a null or empty list and a zero horiStep.
        if (waypoints == null || waypoints.size() == 0) {
            return 0;
        }


        if (horiStep == 0) {

            return 0;
        }

        double turnDis = horiStep * Math.PI / 2.0;

        double len = 0;
        for (int i = 0; i < waypoints.size() - 1; ) {
            double dis = SphericalUtil.computeDistanceBetween(waypoints.get(i), waypoints.get(i + 1));

            if (i != waypoints.size() - 2) {
                dis += turnDis;
            }
            len += dis;

            i += 2;
        }
        return len;

    }

    /**
     * 根据route获取坐标点的bbox
     *
     * @param route
     * @param loc
     * @return
     */
    public static RouteCoverage getRouteCoverage(Route route, RouteCoverage.PointBean loc) {
        // A null route or an empty waypoint list returns a RouteCoverage whose setters were never
        // called.
        RouteCoverage routeCoverage = new RouteCoverage();
        if (route == null) {
            return routeCoverage;
        }


        List<WayPoint> waypoints;
        if (route.waypoints != null && (waypoints = route.waypoints).size() > 0) {
            List<RouteCoverage.PointBean> polygon = new ArrayList<>();
            List<RouteCoverage.PointBean> line = new ArrayList<>();

            int routeSize = waypoints.size();
            WayPoint last = waypoints.get(routeSize - 1);
            // The line runs from the last waypoint to loc.
            line.add(new RouteCoverage.PointBean(last.getLatitude(), last.getLongitude()));
            line.add(loc);
            WayPoint startP = waypoints.get(0);
            polygon.add(new RouteCoverage.PointBean(startP.getLatitude(), startP.getLongitude()));

            Stack<WayPoint> pointStack = new Stack<>();
            Boolean flag = true;
            // Pairs (1,2), (3,4), ... alternate between being appended in order and pushed on the
            // stack; popping later adds the pushed points in reverse, so the outline goes out
            // along alternate pairs and back along the rest. With 6 waypoints: append 1, 2; push
            // 3, 4; append 5; pop 4, 3; close with 0, giving 0,1,2,5,4,3,0.
            for (int i = 1; i < routeSize; i += 2) {
                WayPoint p1 = waypoints.get(i);
                WayPoint p2 = null;
                // p2 stays null when i is the last index, which happens with an even waypoint
                // count.
                if ((i + 1) < routeSize) p2 = waypoints.get(i + 1);
                if (flag) {
                    polygon.add(new RouteCoverage.PointBean(p1.getLatitude(), p1.getLongitude()));
                    if (p2 != null) {
                        polygon.add(new RouteCoverage.PointBean(p2.getLatitude(), p2.getLongitude()));
                    }
                    flag = false;
                } else {
                    pointStack.push(p1);
                    if (p2 != null) {
                        pointStack.push(p2);
                    }
                    flag = true;
                }
            }
            while (!pointStack.empty()) {
                WayPoint p = pointStack.pop();
                polygon.add(new RouteCoverage.PointBean(p.getLatitude(), p.getLongitude()));
            }
            // Two waypoints give only 0,1 so far; the last point is repeated before closing,
            // giving 0,1,1,0. A single waypoint yields 0,0.
            if (routeSize == 2) {
                polygon.add(polygon.get(polygon.size() - 1));
            }
            polygon.add(new RouteCoverage.PointBean(startP.getLatitude(), startP.getLongitude()));

            routeCoverage.setLine(line);
            routeCoverage.setPolygon(polygon);

        }
        return routeCoverage;
    }


    /**
     * 根据route获取坐标范围往外扩展一定范围的polygon坐标点
     *
     * @param route
     * @param loc         在线loc
     * @param routeBuffer 扩展范围 ，单位 米
     * @return
     */
    public static RouteCoverage getRouteCoverage3(Route route, RouteCoverage.PointBean loc, double routeBuffer) {
        RouteCoverage routeCoverage = new RouteCoverage();
        if (route == null) {
            return routeCoverage;
        }


        List<WayPoint> waypoints;
        if (route.waypoints != null && (waypoints = route.waypoints).size() > 0) {
            List<RouteCoverage.PointBean> polygon = new ArrayList<>();
            List<RouteCoverage.PointBean> line = new ArrayList<>();

            int routeSize = waypoints.size();
            findTransferPointIndex(waypoints);
            WayPoint last = waypoints.get(routeSize - 1);
            line.add(new RouteCoverage.PointBean(last.getLatitude(), last.getLongitude()));
            line.add(loc);
            WayPoint startP = waypoints.get(0);
            polygon.add(new RouteCoverage.PointBean(startP.getLatitude(), startP.getLongitude()));

            Stack<WayPoint> pointStack = new Stack<>();
            Boolean flag = true;
            for (int i = 1; i < routeSize; i += 2) {
                WayPoint p1 = waypoints.get(i);
                WayPoint p2 = null;
                if ((i + 1) < routeSize) p2 = waypoints.get(i + 1);
                if (flag) {
                    polygon.add(new RouteCoverage.PointBean(p1.getLatitude(), p1.getLongitude()));
                    if (p2 != null) {
                        polygon.add(new RouteCoverage.PointBean(p2.getLatitude(), p2.getLongitude()));
                    }
                    flag = false;
                } else {
                    pointStack.push(p1);
                    if (p2 != null) {
                        pointStack.push(p2);
                    }
                    flag = true;
                }
            }
            while (!pointStack.empty()) {
                WayPoint p = pointStack.pop();
                polygon.add(new RouteCoverage.PointBean(p.getLatitude(), p.getLongitude()));
            }
            // Repeats the last point until three exist, so with the closing point the ring has at
            // least four coordinates, the minimum JTS accepts for a polygon shell; one waypoint
            // becomes 0,0,0,0.
            while (polygon.size() < 3) {
                polygon.add(polygon.get(polygon.size() - 1));
            }
            // The JTS shell must be closed, so the start point is appended again as the last
            // coordinate.
            polygon.add(new RouteCoverage.PointBean(startP.getLatitude(), startP.getLongitude()));

            RouteCoverage.PointBean startP2 = polygon.get(0);

            int length = polygon.size();
            // Projects around the first outline point so the buffer is applied to planar X/Y
            // coordinates rather than to latitude and longitude.
            SimpleProjection projection = new SimpleProjection(new LatLng(startP2.getLat(), startP2.getLng()));
            Coordinate[] coordinates = new Coordinate[length];
            int j = 0;
            for (int i = 0; i < length; ++i) {
                RouteCoverage.PointBean x = polygon.get(i);
                IPoint point = projection.GeoPoint2Point(new LatLng(x.getLat(), x.getLng()));
                coordinates[j] = new Coordinate(point.getX(), point.getY());
                j++;
            }

            Polygon polygon1 = JtsUtils.sGeometryFactory.createPolygon(coordinates);
            LogUtils.INSTANCE.d("source" + polygon1.toText());

            // The shape is buffered by routeBuffer, and its coordinates are later mapped back
            // through the same projection.
            Geometry result = JtsUtils.bufferGeometry(polygon1, routeBuffer);

            LogUtils.INSTANCE.d("expand" + result.toText());

            //返回polygon坐标
            polygon.clear();
            // The outline list was cleared and is refilled with the buffered geometry's
            // coordinates converted back to latitude and longitude, so callers receive the
            // expanded ring rather than the waypoint outline.
            for (Coordinate x : result.getCoordinates()) {
                ILatLng point = projection.Point2GeoPoint(x.x, x.y);
                RouteCoverage.PointBean point2 = new RouteCoverage.PointBean(point.getLatitude(), point.getLongitude());
                polygon.add(point2);
            }

            routeCoverage.setLine(line);
            routeCoverage.setPolygon(polygon);

        }
        return routeCoverage;
    }

    /**
     * Returns the index of the first waypoint flagged as a transfer point, or -1 when none is.
     */
    private static int findTransferPointIndex(List<WayPoint> points) {
        int size = points.size();
        for (int i = 0; i < size; ++i) {
            if (points.get(i).isTransferPoint()) return i;
        }
        return -1;

    }
}
