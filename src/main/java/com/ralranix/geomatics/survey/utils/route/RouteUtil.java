/*
 * Computes area, flight length and coverage outlines for a route whose waypoints are walked in
 * pairs as back-and-forth sweeps, and moves routes to and from storage. Area treats each leg as a
 * strip one horizontal step wide. Length adds a half-circle turn between sweeps. Coverage walks
 * sweep ends out along one side and back along the other through a stack, and can buffer the
 * result in a local plane. Routes are stored as database entities carrying JSON, and the current
 * route is read from the current UAV.
 */
package com.ralranix.geomatics.survey.utils.route;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.ralranix.agri.operation.session.util.JsonUtils;
import com.ralranix.geomatics.cloud.model.geo.RouteCoverage;
import com.ralranix.geomatics.repository.database.task.PrivateDB;
import com.ralranix.geomatics.repository.database.task.entity.RouteEntity;
import com.ralranix.geomatics.repository.model.route.Route;
import com.ralranix.geomatics.repository.model.route.WayPoint;
import com.ralranix.geomatics.survey.component.uavmanager.UavManager;
import com.ralranix.geomatics.survey.model.uav.Uav;
import com.ralranix.geomatics.utils.JtsUtils;
import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.IPoint;
import com.dorravia.support.geo.LatLng;
import com.dorravia.support.geo.SimpleProjection;
import com.dorravia.support.geo.util.SphericalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import timber.log.Timber;

public class RouteUtil {

    /**
     * Sums each leg between consecutive waypoints times horiStep, so each leg counts as a strip of
     * that width; legs of 100 and 20 with a step of 5 give 600. There are no null checks here, so
     * a null route, waypoint list or config throws.
     */
    public static double computeAreaSize(Route route) {
        double horiStep = route.config.getHoriStep();
        WayPoint preMember = null;
        double area = 0.0;
        for (int index = 0; index < route.waypoints.size(); index++) {
            WayPoint member = route.waypoints.get(index);
            if (preMember != null) {
                double distance = SphericalUtil.computeDistanceBetween(preMember, member);
                area += (distance * horiStep);
            }
            preMember = member;
        }
        return area;
    }

    /**
     * Same strip sum, but only over legs up to waypoint index n inclusive, so n counts legs. An n
     * past the end is clamped to the last index: with 5 waypoints and n = 10, n becomes 4 and all
     * four legs count. n < 1 gives 0 because no leg is complete.
     */
    public static double getAreaSize(Route route, int n) {
        if (route == null) {
            return 0.0D;
        } else if (route.waypoints == null) {
            return 0.0D;
        } else if (n < 1) {
            return 0.0D;
        } else if (route.config.getHoriStep() == 0.0D) {
            return 0.0D;
        } else {
            if (n >= route.waypoints.size()) {
                n = route.waypoints.size() - 1;
            }

            double horiStep = route.config.getHoriStep();
            WayPoint preMember = null;
            double area = 0.0;
            for (int index = 0; index <= n; ++index) {
                WayPoint member = route.waypoints.get(index);
                if (preMember != null) {
                    double distance = SphericalUtil.computeDistanceBetween(preMember, member);
                    area += (distance * horiStep);
                }
                preMember = member;
            }
            return area;
        }
    }

    /**
     * Passes the full waypoint count, so the whole route is measured; a null route throws here
     * before the overload's null check can run.
     */
    public static double getLength(Route route) {
        return getLength(route, route.waypoints.size());
    }

    /**
     * n is the number of waypoints to consider, clamped to the list size. The loop steps by two,
     * measuring waypoint num to num + 1 as one sweep. The odd-to-even gap between sweeps is not
     * measured; instead a turn of pi times horiStep over 2 is added.
     */
    public static double getLength(Route route, int n) {
        if (route == null) {
            return 0.0D;
        } else if (route.waypoints == null) {
            return 0.0D;
        } else {
            double horiStep = route.config.getHoriStep();
            if (horiStep == 0.0D) {
                return 0.0D;
            }

            double width = horiStep * 3.141592653589793D / 2.0D;
            double length = 0.0D;
            int num = 0;
            List<WayPoint> waypoints = route.waypoints;
            if (n >= route.waypoints.size()) {
                n = route.waypoints.size();
            }

            while (num < n - 1) {
                double length2 = SphericalUtil.computeDistanceBetween(waypoints.get(num), waypoints.get(num + 1));
                // The turn is skipped only for the pair ending at the route's final waypoint. With
                // 4 waypoints and a step of 10 this gives d(0,1) + 15.708 + d(2,3). With 5
                // waypoints, waypoint 4 has no partner and adds nothing.
                if (num != route.waypoints.size() - 2) {
                    length2 += width;
                }

                length += length2;
                num += 2;
            }
            return length;
        }
    }

    /**
     * Same sweep sum as the overload above, plus a partial sweep toward the UAV's live position.
     */
    public static double getLength(Route route, int wpNum, Uav uav) {
        if (route == null) {
            return 0.0D;
        } else if (route.waypoints == null) {
            return 0.0D;
        } else {
            double horiStep = route.config.getHoriStep();
            if (horiStep == 0.0D) {
                return 0.0D;
            }

            double width = horiStep * 3.141592653589793D / 2.0D;
            double length = 0.0D;
            int wpIndex = 0;
            List<WayPoint> waypoints = route.waypoints;
            if (wpNum >= route.waypoints.size()) {
                wpNum = route.waypoints.size();
            }

            while (wpIndex < wpNum - 1) {
                double length2 = SphericalUtil.computeDistanceBetween(route.waypoints.get(wpIndex), route.waypoints.get(wpIndex + 1));
                if (wpIndex != route.waypoints.size() - 2) {
                    length2 += width;
                }

                length += length2;
                wpIndex += 2;
            }

            // An odd wpNum means the UAV is partway through a sweep, so the distance from waypoint
            // wpNum - 1 to the UAV's current position is added. For wpNum = 3 the loop measures
            // only d(0,1) + turn, then adds d(2, UAV). uav must be non-null in this case.
            if (wpNum > 0 && wpNum % 2 == 1) {
                WayPoint start = waypoints.get(wpNum - 1);
                LatLng end = new LatLng(uav.getFcData().getLatitude(), uav.getFcData().getLongitude());
                double lastLength = SphericalUtil.computeDistanceBetween(start, end);
                length += lastLength;
            }
            return length;
        }
    }

    /**
     * List-based form over all waypoints with the given step. A null or empty list, or a zero
     * step, gives 0.
     */
    public static double getLength(List<WayPoint> waypoints, double horiStep) {
        if (waypoints != null && waypoints.size() != 0) {
            if (horiStep == 0.0D) {
                return 0.0D;
            } else {
                double width = horiStep * 3.141592653589793D / 2.0D;
                double length = 0.0D;
                int wpIndex = 0;

                while (wpIndex < waypoints.size() - 1) {
                    double length2 = SphericalUtil.computeDistanceBetween(waypoints.get(wpIndex), waypoints.get(wpIndex + 1));
                    if (wpIndex != waypoints.size() - 2) {
                        length2 += width;
                    }

                    length += length2;
                    wpIndex += 2;
                }

                return length;
            }
        } else {
            return 0.0D;
        }
    }

    /**
     * The result carries a line from the last waypoint to pointBean and a closed polygon outlining
     * the sweeps. An empty route yields a RouteCoverage with neither set.
     */
    public static RouteCoverage getRouteCoverage(Route route, RouteCoverage.PointBean pointBean) {
        RouteCoverage result = new RouteCoverage();

        //如果没有轨迹文件，那么不往下进行。
        if (route == null || route.waypoints == null || route.waypoints.size() <= 0) {
            return result;
        }

        List<RouteCoverage.PointBean> line = new ArrayList<>();
        List<RouteCoverage.PointBean> polygon = new ArrayList<>();

        List<WayPoint> waypoints = route.waypoints;
        int totalSize = waypoints.size();

        WayPoint lastOfAllWPs = waypoints.get(totalSize - 1);
        line.add(new RouteCoverage.PointBean(lastOfAllWPs.getLatitude(), lastOfAllWPs.getLongitude()));
        line.add(pointBean);

        //计算多边形
        //轨迹上的各个点
        WayPoint firstOfAllWPs = waypoints.get(0);
        polygon.add(new RouteCoverage.PointBean(firstOfAllWPs.getLatitude(), firstOfAllWPs.getLongitude()));
        Stack<WayPoint> stack = new Stack<WayPoint>();
        Boolean ifLeftToRight = true;
        // Pairs (1,2), (3,4), ... alternate between being appended directly and being pushed on
        // the stack. Popping the stack later adds the pushed pairs in reverse, so the outline
        // returns along the other side. With 6 waypoints the pairs are (1,2), then (3,4) pushed,
        // then 5 alone, giving 0,1,2,5,4,3,0.
        for (int wpI = 1; wpI < totalSize; wpI += 2) {
            WayPoint tmp1 = waypoints.get(wpI);
            WayPoint tmp2 = null;
            if ((wpI + 1) < totalSize) {
                tmp2 = waypoints.get(wpI + 1);
            }

            if (ifLeftToRight) {
                polygon.add(new RouteCoverage.PointBean(tmp1.getLatitude(), tmp1.getLongitude()));
                if (tmp2 != null) {
                    polygon.add(new RouteCoverage.PointBean(tmp2.getLatitude(), tmp2.getLongitude()));
                }
                ifLeftToRight = false;
            } else {
                stack.push(tmp1);
                if (tmp2 != null) {
                    stack.push(tmp2);
                }
                ifLeftToRight = true;
            }
        }
        while (!stack.empty()) {
            WayPoint tmp = stack.pop();
            polygon.add(new RouteCoverage.PointBean(tmp.getLatitude(), tmp.getLongitude()));
        }
        //特殊情况,如果只有两个点，那么需要将其变成四个点
        if (totalSize == 2) {
            // With two waypoints the ring would be 0,1,0; repeating point 1 makes it 0,1,1,0.
            polygon.add(polygon.get(polygon.size() - 1));
        }
        //轨迹的起点。
        polygon.add(new RouteCoverage.PointBean(firstOfAllWPs.getLatitude(), firstOfAllWPs.getLongitude()));

        result.setLine(line);
        result.setPolygon(polygon);

        return result;
    }

    /**
     * Builds the same outline as getRouteCoverage, then widens it by expand and returns the
     * widened outline in latitude and longitude.
     */
    public static RouteCoverage getRouteCoverage3(Route route, RouteCoverage.PointBean pointBean, double expand) {
        RouteCoverage result = new RouteCoverage();

        //如果没有轨迹文件，那么不往下进行。
        if (route == null || route.waypoints == null || route.waypoints.size() <= 0) {
            return result;
        }

        List<RouteCoverage.PointBean> line = new ArrayList<>();
        List<RouteCoverage.PointBean> polygon = new ArrayList<>();

        List<WayPoint> waypoints = route.waypoints;
        int totalSize = waypoints.size();
        findTransferPointIndex(waypoints);

        WayPoint lastOfAllWPs = waypoints.get(totalSize - 1);
        line.add(new RouteCoverage.PointBean(lastOfAllWPs.getLatitude(), lastOfAllWPs.getLongitude()));
        line.add(pointBean);

        //计算多边形
        //轨迹上的各个点
        WayPoint firstOfAllWPs = waypoints.get(0);
        polygon.add(new RouteCoverage.PointBean(firstOfAllWPs.getLatitude(), firstOfAllWPs.getLongitude()));
        Stack<WayPoint> stack = new Stack<WayPoint>();
        Boolean ifLeftToRight = true;
        for (int wpI = 1;
             wpI < totalSize;
             wpI += 2) {
            WayPoint tmp1 = waypoints.get(wpI);
            WayPoint tmp2 = null;
            if ((wpI + 1) < totalSize) {
                tmp2 = waypoints.get(wpI + 1);
            }

            if (ifLeftToRight) {
                polygon.add(new RouteCoverage.PointBean(tmp1.getLatitude(), tmp1.getLongitude()));
                if (tmp2 != null) {
                    polygon.add(new RouteCoverage.PointBean(tmp2.getLatitude(), tmp2.getLongitude()));
                }
                ifLeftToRight = false;
            } else {
                stack.push(tmp1);
                if (tmp2 != null) {
                    stack.push(tmp2);
                }
                ifLeftToRight = true;
            }
        }
        while (!stack.empty()) {
            WayPoint tmp = stack.pop();
            polygon.add(new RouteCoverage.PointBean(tmp.getLatitude(), tmp.getLongitude()));
        }
        //特殊情况,如果只有一个或两个点，那么需要将其变成四个点
        while (polygon.size() < 3) {
            polygon.add(polygon.get(polygon.size() - 1));
        }
        //轨迹的起点。
        polygon.add(new RouteCoverage.PointBean(firstOfAllWPs.getLatitude(), firstOfAllWPs.getLongitude()));

        //图形进行缓冲
        RouteCoverage.PointBean firstPoint = polygon.get(0);
        int count = polygon.size();
        // The projection is centred on the outline's first point and maps latitude/longitude to
        // planar x/y. expand is therefore applied in that projection's planar units, not in
        // degrees.
        SimpleProjection projection = new SimpleProjection(new LatLng(firstPoint.getLat(), firstPoint.getLng()));

        Coordinate[] coordinates = new Coordinate[count];
        int coor_i = 0;
        for (int i = 0; i < count; i++) {
            RouteCoverage.PointBean pointBean2 = polygon.get(i);
            IPoint point = projection.GeoPoint2Point(new LatLng(pointBean2.getLat(), pointBean2.getLng()));
            coordinates[coor_i++] = new Coordinate(point.getX(), point.getY());
        }
        Polygon source = JtsUtils.sGeometryFactory.createPolygon(coordinates);
        Timber.d("source" + source.toText());
        //需要进行缓冲的图形。
        Geometry expandGemoetry = JtsUtils.bufferGeometry(source, expand);
        Timber.d("expand" + expandGemoetry.toText());
        //重新赋值。
        polygon.clear();
        Coordinate[] expandCoordinate = expandGemoetry.getCoordinates();
        for (int i = 0; i < expandCoordinate.length; i++) {
            Coordinate coordinate = expandCoordinate[i];
            ILatLng latLng = projection.Point2GeoPoint(coordinate.x, coordinate.y);
            polygon.add(new RouteCoverage.PointBean(latLng.getLatitude(), latLng.getLongitude()));
        }

        result.setLine(line);
        result.setPolygon(polygon);

        return result;
    }

    /**
     * Returns the index of the first waypoint flagged as a transfer point, or -1 when none is
     * flagged or the list is empty.
     */
    private static int findTransferPointIndex(List<WayPoint> waypoints) {
        int size = waypoints.size();
        for (int index = 0; index < size; index++) {
            WayPoint point = waypoints.get(index);
            if (point.isTransferPoint()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Converts the whole route, including its raw JSON, and hands the entity to the route DAO's
     * updateProgress.
     */
    public static void saveChanged(final Route route) {
        PrivateDB.Companion.getDatabase().routeDao()
                .updateProgress(RouteUtil.convert(route));
    }

    /**
     * Copies the identifiers and state into the entity. progressInfo is serialised on its own, and
     * the entire route goes into rawData so that buildFromJson can rebuild it.
     */
    public static RouteEntity convert(Route route) {
        RouteEntity routeEntity = new RouteEntity();
        routeEntity.setId(route.id);
        routeEntity.setType(route.type);
        routeEntity.setRecordUid(route.record_uid);
        routeEntity.setContractUid(route.contract_uid);
        routeEntity.setLandId(route.land_id);
        routeEntity.setLandUid(route.land_uid);
        routeEntity.setStatus(route.state);
        routeEntity.setProgressInfo(JsonUtils.INSTANCE.getGson().toJson(route.progressInfo));
        routeEntity.setRawData(JsonUtils.INSTANCE.getGson().toJson(route));
        return routeEntity;
    }

    /**
     * Returns null when rawData is null or parsing throws; the exception is printed and not
     * rethrown.
     */
    public static Route buildFromJson(String rawData) {
        Route route = null;
        if (rawData != null) {
            try {
                route = JsonUtils.INSTANCE.jsonToBean(rawData, Route.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return route;
    }

    /**
     * Reads the current value held for the selected UAV and returns its task route, or null when
     * no UAV is selected.
     */
    public static Route getCurrentRoute() {
        Uav uav = UavManager.INSTANCE.getCurrentUav().getValue();
        if (uav != null) {
            return uav.getTaskData().getRoute();
        }
        return null;
    }
}
