/*
 * Cuts a screen-space outline into work cells, all in pixel coordinates.
 * dividePolygonByScreenPoint lays a grid over a closed polygon, with cell sizes converted from
 * meters to pixels by the map projection, clips the border cells and folds small slivers into a
 * neighbouring cell. divideLineByScreenPoint cuts a polyline into pieces of equal length along the
 * line and widens each piece into a flat-ended strip. Both methods pass every shape through
 * geometryToGrid, which keeps only shapes that form a valid polygon and returns their vertices as
 * a ScreenBox.
 */
package com.ralranix.geomatics.survey.component.task.utils;

import android.graphics.Point;
import android.graphics.PointF;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.linearref.LengthIndexedLine;
import com.vividsolutions.jts.operation.buffer.BufferParameters;
import com.ralranix.geomatics.utils.JtsUtils;
import com.ralranix.geomatics.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.Projection;

import timber.log.Timber;

public class LandSplit {

    /**
     * Returns an empty list if fewer than three points are given or if the closed ring is not a
     * valid polygon, for example when its edges cross.
     */
    public static List<ScreenBox> dividePolygonByScreenPoint(List<Point> points, Projection projection, double width, double len) {


        ArrayList<ScreenBox> screenBoxList = new ArrayList<>();

        if (points.size() < 3) {
            return screenBoxList;
        }

        Coordinate[] coordinates = new Coordinate[points.size() + 1];
        int idx = 0;

        for (Point p : points) {
            coordinates[idx] = new Coordinate(p.x, p.y);
            idx++;
        }
        // A JTS ring must end on its first coordinate, so the array is one longer than the point
        // list and repeats point zero.
        coordinates[idx] = coordinates[0];

        Polygon polygon = JtsUtils.sGeometryFactory.createPolygon(coordinates);

        if (!polygon.isValid()) {
            return screenBoxList;
        }



        Envelope envelope = polygon.getEnvelopeInternal();
        // The width sets the column step and len sets the row step, both converted from meters to
        // pixels at the current zoom.
        float stepX = projection.metersToPixels((float) width);
        float stepY = projection.metersToPixels((float) len);
        List<Geometry> geometries = new ArrayList<>();
        // The grid starts at the envelope's minimum corner. Because the loops use <=, the last row
        // and column can reach past the polygon, and intersection trims them. A cell wholly inside
        // is kept whole, a border cell is replaced by its clipped part, and a cell that does not
        // touch the polygon is dropped. Cells are added row by row, left to right, which decides
        // what counts as the previous and next piece in the merge pass.
        for (double y = envelope.getMinY(); y <= envelope.getMaxY(); y = y + stepY) {
            for (double x = envelope.getMinX(); x <= envelope.getMaxX(); x = x + stepX) {
                Envelope children = new Envelope(x, x + stepX, y, y + stepY);
                Geometry boxGeometry = JtsUtils.sGeometryFactory.toGeometry(children);
                if (polygon.contains(boxGeometry)) {
                    geometries.add(boxGeometry);
                } else if (polygon.intersects(boxGeometry)) {
                    Geometry intersect = polygon.intersection(boxGeometry);
                    geometries.add(intersect);
                }
            }
        }


        List<Geometry> geometryList = new ArrayList<>();
        // A piece counts as little if its area is below one fifth of a full cell: a 40×30 px cell
        // gives 1200 / 5 = 240 px².
        double littleArea = stepX * stepY / 5.0f;
        int size = geometries.size();
        // In the merge pass, a little piece is first unioned with the last kept piece. If that
        // fails, it is unioned with the next unprocessed piece. If neither union gives a single
        // Polygon, the piece is kept on its own.
        for (int i = 0; i < size; i++) {
            Geometry geometry = geometries.get(i);
            if (geometry.getArea() < littleArea) {
                LogUtils.INSTANCE.d("little index:" + i);
                Geometry preGeometry = null;
                Geometry nextGeometry = null;
                if (geometryList.size() > 0) {
                    preGeometry = geometryList.get(geometryList.size() - 1);
                }
                if (i < size - 1) {
                    nextGeometry = geometries.get(i + 1);
                }

                if (preGeometry != null && preGeometry.intersects(geometry)) {
                    LogUtils.INSTANCE.d("pre union:" + i);
                    // buffer(0) on the collection dissolves shared edges into one geometry. If the
                    // pieces meet only at a corner, the result is not a single Polygon and is
                    // rejected.
                    Geometry union = JtsUtils.sGeometryFactory.createGeometryCollection(new Geometry[]{preGeometry, geometry}).buffer(0);
                    if (union.getGeometryType().equals("Polygon")) {
                        if (geometryList.size() > 0) {
                            // The union takes the place of the previous piece, so that area is not
                            // listed twice.
                            geometryList.remove(geometryList.size() - 1);
                        }
                        geometryList.add(union);
                    } else {
                        if (nextGeometry != null && nextGeometry.intersects(geometry)) {
                            /**
                             * 与前一个合并后不是多边形, 再看下一个
                             */
                            LogUtils.INSTANCE.d("next union:" + i);
                            union = JtsUtils.sGeometryFactory.createGeometryCollection(new Geometry[]{geometry, nextGeometry}).buffer(0);
                            if (union.getGeometryType().equals("Polygon")) {
                                geometryList.add(union);
                                // The next piece is already inside the union, so the loop skips
                                // it.
                                i = i + 1;
                            } else {
                                geometryList.add(geometry);
                            }
                        } else {
                            /**
                             * 与下一个不相交
                             */
                            geometryList.add(geometry);

                        }

                    }
                } else {
                    /**
                     * 前面没有相交
                     */
                    if (nextGeometry != null && nextGeometry.intersects(geometry)) {
                        LogUtils.INSTANCE.d("next union:" + i);
                        Geometry union = JtsUtils.sGeometryFactory.createGeometryCollection(new Geometry[]{geometry, nextGeometry}).buffer(0);
                        if (union.getGeometryType().equals("Polygon")) {
                            geometryList.add(union);
                            // The next piece is now part of this union, so it must not be visited
                            // again.
                            i = i + 1;
                        } else {
                            geometryList.add(geometry);
                        }
                    } else {
                        /**
                         * 前后都不相交
                         */
                        LogUtils.INSTANCE.d("no union");
                        geometryList.add(geometry);

                    }
                }

            } else {
                geometryList.add(geometry);
            }
        }

        // A piece that geometryToGrid cannot turn into a valid polygon is dropped, so the result
        // can hold fewer boxes than there are pieces.
        for (Geometry geometry : geometryList) {
            ScreenBox screenBox = geometryToGrid(geometry);
            if (screenBox != null) {
                screenBoxList.add(screenBox);
            }
        }
        return screenBoxList;
    }


    /**
     * The interval is the length of each piece along the line, and workWidth is the full width of
     * the strip around it, both converted to pixels. Fewer than two points, or a line JTS finds
     * invalid, gives an empty list.
     */
    public static List<ScreenBox> divideLineByScreenPoint(List<Point> points, Projection projection, double interval, double workWidth) {

        ArrayList<ScreenBox> screenBoxList = new ArrayList<>();

        if (points.size() < 2) {
            return screenBoxList;
        }

        double lenInterval = projection.metersToPixels((float) interval);
        double lenWorkWidth = projection.metersToPixels((float) workWidth);

        /**
         * 拆分线串
         */
        Coordinate[] coordinates = new Coordinate[points.size()];
        int idx = 0;

        for (Point p : points) {
            coordinates[idx] = new Coordinate(p.x, p.y);
            idx++;
        }

        LineString lineString = JtsUtils.sGeometryFactory.createLineString(coordinates);

        if (!lineString.isValid()) {
            return screenBoxList;
        }
        LogUtils.INSTANCE.d("polygon:" + lineString.toString());

        // The index measures distance along the line from its start, so extractLine(a, b) returns
        // the part between those two distances, even across vertices.
        LengthIndexedLine lengthIndexedLine = new LengthIndexedLine(lineString);

        double startIndex = lengthIndexedLine.getStartIndex();
        double endIndex = lengthIndexedLine.getEndIndex();

        List<Geometry> lineList = new ArrayList<>();

        double subStartIndex = startIndex;
        /**
         * 裁剪间隔
         */
        while (subStartIndex <= endIndex) {
            double subEndIndex = subStartIndex + lenInterval;

            /**
             * 裁剪最后一组
             */
            Geometry geometry = lengthIndexedLine.extractLine(subStartIndex, subEndIndex > endIndex ? endIndex : subEndIndex);

            lineList.add(geometry);
            subStartIndex = subEndIndex;
        }

        for (Geometry geometry : lineList) {
            // The buffer adds half the work width on each side and uses 10 segments per quarter
            // circle at bends. The flat cap stops each strip at its piece ends, so neighbouring
            // strips meet without overlapping.
            geometry = geometry.buffer(lenWorkWidth / 2.0, 10, BufferParameters.CAP_FLAT);
            ScreenBox screenBox = geometryToGrid(geometry);
            if (screenBox != null) {
                screenBoxList.add(screenBox);
            }
        }
        Timber.d("lineList size:" + lineList.size());
        Timber.d("box size:" + screenBoxList.size());
        return screenBoxList;
    }


    /**
     * Builds a polygon from all of the geometry's coordinates. It returns null if that polygon is
     * invalid or if building it throws, for example when the coordinates do not form one closed
     * ring. The closing coordinate is left out: a cell with 5 coordinates yields 4 points.
     */
    public static ScreenBox geometryToGrid(Geometry geometry) {
        ScreenBox screenBox = new ScreenBox();
        Coordinate[] coordinates = geometry.getCoordinates();

        try {
            Polygon boundary = JtsUtils.sGeometryFactory.createPolygon(coordinates);
            if (!boundary.isValid()) {
                return null;
            }
            int size = coordinates.length;
            for (int i = 0; i < size - 1; i++) {
                Coordinate coordinate = coordinates[i];
                screenBox.points.add(new PointF((float) (coordinate.x), (float) (coordinate.y)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return screenBox;
    }

    public static class ScreenBox {
        /**
         * Vertices in screen pixels, as an open ring with no repeated closing point.
         */
        public List<PointF> points = new ArrayList<>();
    }
}
