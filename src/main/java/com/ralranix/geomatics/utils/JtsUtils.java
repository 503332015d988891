/*
 * Static planar-geometry helpers built on JTS. Lists of lat/lng points are projected into a local
 * flat frame by a SimpleProjection anchored on their first point. The projected points are then
 * turned into lines or polygons, either directly through the shared factory or as WKT text that is
 * parsed again. Those shapes are measured, buffered, scaled or rotated. fixWayPoints chains these
 * steps: project, rotate, square up the point pairs, rotate back, then unproject into the caller's
 * own objects.
 */
package com.ralranix.geomatics.utils;

import android.graphics.Point;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.operation.buffer.BufferOp;
import com.vividsolutions.jts.operation.buffer.BufferParameters;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;
import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.IPoint;
import com.dorravia.support.geo.LatLng;
import com.dorravia.support.geo.SimpleProjection;
import com.dorravia.support.geo.util.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

public class JtsUtils {
    /**
     * Shared factory with default settings; every geometry built here directly comes from it, so
     * all of them share one precision model.
     */
    public static final GeometryFactory sGeometryFactory = new GeometryFactory();

    public static LineString createLine(Coordinate coordinate1, Coordinate coordinate2) {
        Coordinate[] coordinates = new Coordinate[]{coordinate1, coordinate2};
        return sGeometryFactory.createLineString(coordinates);
    }

    /**
     * 判断区域是否闭合，简单位置点处理
     * @param points
     * @return
     */
    public static boolean isClosed(List<LatLng> points) {
        // A null list or one with fewer than two points is not closed; otherwise only the first
        // and last points are compared, using LatLng.equals.
        if (points != null) {
            if (points.size() > 1) {
                int size = points.size();
                if (points.get(0).equals(points.get(size - 1))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static double getLength(List<LatLng> latLngs) {
        double length = 0;
        // Sums the great-circle distances of consecutive pairs; an empty or one-point list never
        // enters the loop and gives 0.
        for (int i = 0, size = latLngs.size(); i < size - 1; i++) {
            LatLng pointA = latLngs.get(i);
            LatLng pointB = latLngs.get(i + 1);
            length += SphericalUtil.computeDistanceBetween(pointA, pointB);
        }
        return length;
    }

    public static LineString rotateLine(LineString l, double angle) {
        double x_o = l.getStartPoint().getX();
        double y_o = l.getStartPoint().getY();
        // The pivot is the start point, so the start stays fixed; JTS rotation is counterclockwise
        // for a positive angle, given here in degrees.
        AffineTransformation affTran = AffineTransformation.rotationInstance(Math.toRadians(angle), x_o, y_o);
        Geometry rotateGeo = affTran.transform(l);
        Coordinate[] coordinates = rotateGeo.getCoordinates();
        // Only the first two rotated coordinates are kept, so the result is always a two-point
        // line.
        return createLine(coordinates[0], coordinates[1]);
    }

    /**
     * calculate the angle
     * - axis-y:0  axis-x:90  axis-downy:180  axis-neg-x:270
     *
     * @param x1 point b ,angle vertex, x value
     * @param y1 point b y value
     * @param x2 point d , x value
     * @param y2 point d, y value
     * @return
     */
    public static double getDegree(double x1, double y1, double x2, double y2) {
        // Bearing from the first point to the second, counted clockwise from "up", where up means
        // smaller y as on a screen. Examples from (0,0): to (1,-1) gives 45, to (1,1) gives
        // 90+45=135, to (-1,1) gives 180+45=225, to (-1,-1) gives 270+45=315. Equal points give
        // 180, and results stay in [0,360).
        double degree;
        /**两点x相同：朝上为0度，朝下为180度*/
        if (x1 == x2) {
            if (y1 > y2) degree = 0;
            else degree = 180;
            /**第二点在右侧*/
        } else if (x1 < x2) {
            // Base value that the lower-right branch adds to.
            degree = 90;
            if (y1 == y2) {
                degree = 90;
            } else if (y1 > y2) {
                /**右上方，0~90度*/
                degree = Math.toDegrees(Math.atan(Math.abs(x1 - x2) / Math.abs(y1 - y2)));
            } else {
                /**右下方，以90度加之*/
                degree += Math.toDegrees(Math.atan(Math.abs(y1 - y2) / Math.abs(x1 - x2)));
            }
        } else {
            /**第二点在左侧*/
            degree = 270;
            if (y1 == y2) {
                degree = 270;
            } else if (y1 < y2) {
                /**左下方，以180度加之*/
                degree = 180 + Math.toDegrees(Math.atan(Math.abs(x1 - x2) / Math.abs(y1 - y2)));
            } else {
                /**左上方，以270度加之*/
                degree += Math.toDegrees(Math.atan(Math.abs(y1 - y2) / Math.abs(x1 - x2)));
            }
        }
        return degree;
    }

    /**
     * Takes the bearings from vertex B to A and to C. Their difference picks whether the A→C or
     * the C→A bearing is used, and 90 is subtracted. Example: B(0,0), A(0,-1), C(1,0) give
     * bearings 0 and 90, a difference of 90. That takes the else branch, and A→C is 90+45=135, so
     * the result is 45.
     */
    public static float getStartAngle(Point B, Point A, Point C) {
        /**求ba的方位角*/
        double angleBA = getDegree(B.x, B.y, A.x, A.y);
        /**求bc的方位角*/
        double angleBC = getDegree(B.x, B.y, C.x, C.y);
        /**求起始角*/
        double degree = angleBC - angleBA;
        if (Math.abs(degree) < 90) {
            if (degree > 0) {
                return (float) (getDegree(C.x, C.y, A.x, A.y) - 90);
            } else {
                return (float) (getDegree(A.x, A.y, C.x, C.y) - 90);
            }
        } else {
            if (degree > 0) {
                return (float) (getDegree(A.x, A.y, C.x, C.y) - 90);
            } else {
                return (float) (getDegree(C.x, C.y, A.x, A.y) - 90);
            }
        }
    }


    /**
     * A list with fewer than two coordinates, or only zero-length segments, returns null; on a tie
     * the earliest segment wins because the test is strictly greater.
     */
    public static LineString findMaxLengthLine(Coordinate[] coordinates) {
        double maxLength = 0;
        LineString maxLine = null;
        int size = coordinates.length;
        /**遍历所有相邻边，保留最长边*/
        for (int i = 0; i < size - 1; i++) {
            Coordinate[] coors = new Coordinate[]{coordinates[i], coordinates[i + 1]};
            LineString line = sGeometryFactory.createLineString(coors);
            double length = line.getLength();
            if (length > maxLength) {
                maxLength = length;
                maxLine = line;
            }
        }
        return maxLine;
    }

    /**
     * Only the vertices are measured, not points along segments; an empty geometry gives 0.
     */
    public static double getTheFarthestDistance(Geometry multiLineString, LineString line) {
        double farthestDistance = 0;
        Coordinate[] coordinates = multiLineString.getCoordinates();
        for (Coordinate coordinate : coordinates) {
            Geometry pA = sGeometryFactory.createPoint(coordinate);
            double distance = line.distance(pA);
            if (farthestDistance < distance) {
                farthestDistance = distance;
            }
        }
        return farthestDistance;
    }

    /**
     * 将经纬度点投影后解析为多边形，解析失败返回null
     * @param points
     * @return
     */
    public static Polygon getPolygon1(List<ILatLng> points) {
        // An empty list gives null, and only ParseException is caught here; a null list throws.
        if (points.size() <= 0) return null;
        WKTReader wktReader = new WKTReader();
        Polygon ring = null;
        try {
            // The WKT always starts with POLYGON, so the cast matches what the parser produces.
            ring = (Polygon) wktReader.read(getPolygon(points));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ring;
    }

    /**
     * Coordinates are relative to a projection anchored on the first point, so the first point
     * lands near the origin. That point is appended again to close the ring: three inputs produce
     * four coordinates. The list must not be empty, since get(0) would throw.
     */
    public static String getPolygon(List<ILatLng> points) {
        StringBuffer sb = new StringBuffer("POLYGON ((");
        int size = points.size();
        ILatLng first = points.get(0);
        SimpleProjection simpleProjection = new SimpleProjection(first);
        IPoint p = simpleProjection.GeoPoint2Point(first);
        sb.append(p.getX()).append(" ").append(p.getY()).append(",");
        for (int i = 1; i < size; i++) {
            ILatLng point = points.get(i);
            IPoint ip = simpleProjection.GeoPoint2Point(point);
            sb.append(ip.getX()).append(" ").append(ip.getY()).append(",");
        }
        sb.append(p.getX()).append(" ").append(p.getY()).append("))");
        return sb.toString();
    }

    /**
     * 获取多边形数量
     * @param multiPolygon
     * @return
     */
    public static int getPolygonsNum(Geometry multiPolygon) {
        // Counts the faces that the polygonizer builds from the input's linework, which need not
        // equal the number of member polygons when rings touch or nest.
        if (multiPolygon == null) return 0;
        Polygonizer polygonizer = new Polygonizer();
        polygonizer.add(multiPolygon);
        return polygonizer.getPolygons().size();
    }

    public static double getBandArea(List<ILatLng> points, int singleBandWidth) {
        // Path length times width, e.g. a length of 250 with width 10 gives 2500, in whatever
        // units computeLength returns.
        double length = SphericalUtil.computeLength(points);
        return singleBandWidth * length;
    }


    /**
     * Area is in the projection's planar units. An invalid ring (for example self-intersecting)
     * gives 0. So does any exception, including an empty list (get(0) throws) or a null list.
     */
    public static double getAreaSizeM2(List<ILatLng> points) {
        WKTReader wktReader = new WKTReader();
        try {
            Polygon ring = (Polygon) wktReader.read(getPolygon(points));
            if (ring.isValid()) {
                return ring.getArea();
            }
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return 0;
    }

    /**
     * 地理区域按给定距离向外扩展
     */
    public static Geometry bufferGeometry(Geometry geometry, double buffersize) {
        BufferParameters bufferParameters = new BufferParameters();
        bufferParameters.setEndCapStyle(BufferParameters.CAP_SQUARE);
        bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE);
        /** 如果线圭角的绝对值远大于圭角，则对结果进行“修剪”*/
        bufferParameters.setMitreLimit(5d);
        // A positive distance grows the shape and a negative one shrinks it, in the geometry's own
        // coordinate units.
        return BufferOp.bufferOp(geometry, buffersize, bufferParameters);
    }

    /**
     * Extends a line by scaling it about a fixed anchor. With tag 1 the end is fixed, so the start
     * moves outward; with tag 2 the start is fixed and the end moves. Any other nonzero tag scales
     * about the centroid, adding the length at both ends. Example: a line of length 10 with an
     * extension of 5 gives scale 1.5 and length 15 for tags 1 and 2. Otherwise the extension is
     * doubled to 10, giving scale 2, length 20 and 5 more at each end.
     */
    public static LineString lineExtend(LineString lineString, int extTag, double lengthExtend) {
        if (extTag == 0) return lineString;

        // A zero-length line makes every scale below infinite, or NaN when the extension is also
        // 0.
        double originLength = lineString.getLength();

        double originXStart;
        double originYStart;

        double scale;
        switch (extTag) {
            case 1:
                originXStart = lineString.getEndPoint().getX();
                originYStart = lineString.getEndPoint().getY();
                scale = lengthExtend / originLength + 1;
                break;
            case 2:
                originXStart = lineString.getStartPoint().getX();
                originYStart = lineString.getStartPoint().getY();
                scale = lengthExtend / originLength + 1;
                break;
            default:
                com.vividsolutions.jts.geom.Point centerPoint = lineString.getCentroid();
                originXStart = centerPoint.getX();
                originYStart = centerPoint.getY();
                lengthExtend = lengthExtend * 2;
                scale = lengthExtend / originLength + 1;
                break;
        }

        AffineTransformation affineTransformation = AffineTransformation.scaleInstance(scale, scale, originXStart, originYStart);
        return (LineString) affineTransformation.transform(lineString);
    }

    /**
     * Same text as getPolygon, except that a null or empty list yields "POLYGON (())" instead of
     * throwing.
     */
    public static String getProjectionPolygon(List<ILatLng> mlls) {
        StringBuffer sb = new StringBuffer("POLYGON ((");
        if (mlls != null && mlls.size() > 0) {
            int size = mlls.size();
            ILatLng first = mlls.get(0);
            SimpleProjection simpleProjection = new SimpleProjection(first);
            IPoint p = simpleProjection.GeoPoint2Point(first);
            sb.append(p.getX()).append(" ").append(p.getY()).append(",");
            for (int i = 1; i < size; i++) {
                ILatLng point = mlls.get(i);
                IPoint ip = simpleProjection.GeoPoint2Point(point);
                sb.append(ip.getX()).append(" ").append(ip.getY()).append(",");
            }
            sb.append(p.getX()).append(" ").append(p.getY());
        }
        sb.append("))");
        return sb.toString();
    }

    /**
     * 修正航线点：
     * 以前两点方向为基准将点集旋转，每相邻两点取为一条边（从第二条边起反向取点），
     * 然后将相邻两边调整为互相平行的竖边，并令连接两边的端点y值相同，
     * 最后将点旋转还原并转回经纬度写回infos
     * @param infos
     */
    public static void fixWayPoints(List<ILatLng> infos) {
        // Needs at least two points, because the first two set the rotation angle; with an odd
        // count the last point is not paired by the loop and is only rotated.
        if (infos == null || infos.size() < 2) return;
        // The projection is anchored on the first waypoint; the same instance is used later to
        // unproject, so the round trip stays in one frame.
        SimpleProjection simpleProjection = new SimpleProjection(infos.get(0));
        IPoint A = simpleProjection.GeoPoint2Point(infos.get(0));
        IPoint B = simpleProjection.GeoPoint2Point(infos.get(1));
        // Bearing of the first leg; every point is rotated by minus this angle about the origin
        // and later rotated back by the same angle.
        double degree = getDegree(A.getX(), A.getY(), B.getX(), B.getY());
        LogUtils.INSTANCE.d("route degree:" + degree);
        int infoSize = infos.size();
        /** 首先保存旋转后的最终点集到coordinates中*/
        Coordinate[] coordinates = new Coordinate[infoSize];
        int k = 0;
        boolean lineReverse = false;
        // Takes the points in pairs (0,1), (2,3) and so on. Later pairs are built reversed and
        // written back reversed. Rotation moves each point on its own, so the slots in coordinates
        // keep the input order. After the loop k equals the point count when that count is even,
        // and is one less when it is odd.
        for (int i = 0; i < infoSize - 1; i = i + 2) {
            IPoint ip1 = simpleProjection.GeoPoint2Point(infos.get(i));
            IPoint ip2 = simpleProjection.GeoPoint2Point(infos.get(i + 1));
            LineString lineString;
            if (lineReverse) {
                lineString = createLine(new Coordinate(ip2.getX(), ip2.getY()), new Coordinate(ip1.getX(), ip1.getY()));
            } else {
                lineString = createLine(new Coordinate(ip1.getX(), ip1.getY()), new Coordinate(ip2.getX(), ip2.getY()));
            }
            AffineTransformation affineTransformation = AffineTransformation.rotationInstance(Math.toRadians(-degree));
            LineString geometry = (LineString) affineTransformation.transform(lineString);
            Coordinate[] inCoordinates = geometry.getCoordinates();
            if (lineReverse) {
                for (int j = inCoordinates.length - 1; j >= 0; j--) {
                    coordinates[k] = inCoordinates[j];
                    k++;
                }
            } else {
                for (int j = 0; j < inCoordinates.length; j++) {
                    coordinates[k] = inCoordinates[j];
                    k++;
                }
            }
            lineReverse = true;
        }
        // Odd count: the unpaired last point is only rotated, and the repair loop below never
        // moves it.
        if (k < infoSize) {
            IPoint last = simpleProjection.GeoPoint2Point(infos.get(infoSize - 1));
            coordinates[k] = AffineTransformation.rotationInstance(Math.toRadians(-degree))
                    .transform(new Coordinate(last.getX(), last.getY()), new Coordinate());
        }
        /** 接下来进行修复操作*/
        for (int i = 0; i + 3 < infoSize; i = i + 2) {
            Coordinate start1 = coordinates[i];
            Coordinate end1 = coordinates[i + 1];
            Coordinate start2 = coordinates[i + 2];
            Coordinate end2 = coordinates[i + 3];
            end1.x = start1.x;
            end2.x = start2.x;
            double yValue;
            if (start1.y < end1.y) {
                yValue = Math.max(end1.y, start2.y);
            } else {
                yValue = Math.min(end1.y, start2.y);
            }
            end1.y = yValue;
            start2.y = yValue;
        }
        // The guard above ensures at least two coordinates, which JTS needs for a LineString.
        LineString fixed = sGeometryFactory.createLineString(coordinates);
        LogUtils.INSTANCE.d("fixed:" + fixed.toString());
        /** 对修复后的线段进行还原操作*/
        AffineTransformation affineTransformation = AffineTransformation.rotationInstance(Math.toRadians(degree));
        Geometry restoreGeo = affineTransformation.transform(fixed);
        LineString restoreLine = (LineString) restoreGeo;
        LogUtils.INSTANCE.d("restoreLine:" + restoreLine.toString());
        /** 投影转经纬度*/
        Coordinate[] restoreCoordinates = restoreLine.getCoordinates();
        // Results are written into the caller's existing objects in input order; nothing new is
        // returned.
        for (int i = 0; i < infoSize; i++) {
            ILatLng geoPoint = simpleProjection.Point2GeoPoint(new com.dorravia.support.geo.Point(restoreCoordinates[i].x, restoreCoordinates[i].y));
            infos.get(i).setLatitude(geoPoint.getLatitude());
            infos.get(i).setLongitude(geoPoint.getLongitude());
        }
    }

    /**
     * 缓冲区
     * @param geometry
     * @param m
     * @return
     */
    public static Geometry buffer(Geometry geometry, double m) {
        // Same caps and joins as bufferGeometry, but with a tighter mitre limit of 1.5.
        return BufferOp.bufferOp(geometry, m, createBufferParameters(1.5));
    }

    public static List<Geometry> buffer(List<Geometry> geometires, double m) {
        // A null or empty input returns null, not an empty list; otherwise results match the
        // inputs one to one, in order.
        if (geometires == null || geometires.size() == 0) {
            return null;
        }
        List<Geometry> bufferPolygons = new ArrayList<>(geometires.size());
        for (int i = 0; i < geometires.size(); i++) {
            Geometry buffer = buffer(geometires.get(i), m);
            bufferPolygons.add(buffer);
        }
        return bufferPolygons;
    }

    /**
     * The caller supplies the projection, so several polygons can share one planar frame.
     */
    public static Polygon toPolygon(SimpleProjection simpleProjection, List<? extends ILatLng> points) {
        Coordinate[] coordinates = new Coordinate[points.size() + 1];
        for (int i = 0; i < points.size(); i++) {
            IPoint point = simpleProjection.GeoPoint2Point(points.get(i));
            coordinates[i] = new Coordinate(point.getX(), point.getY());
        }
        // Closes the ring by copying the first coordinate. An empty list leaves slot 0 null, so
        // this throws. Fewer than three points make a ring that JTS rejects as too short.
        coordinates[points.size()] = new Coordinate(coordinates[0].x, coordinates[0].y);
        return sGeometryFactory.createPolygon(coordinates);
    }

    private static BufferParameters createBufferParameters(double limitSize) {
        BufferParameters bufferParameters = new BufferParameters();
        /** 设置线两端的形状-方形*/
        bufferParameters.setEndCapStyle(BufferParameters.CAP_SQUARE);
        /** 设置几何相交的处理方法-斜接*/
        bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE);
        bufferParameters.setMitreLimit(limitSize);
        return bufferParameters;
    }

}
