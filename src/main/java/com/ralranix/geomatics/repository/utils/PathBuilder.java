/*
 * Builds two sets of parallel sweep lines over a polygon given in planar metres: one set runs
 * along the line JtsUtils.findMaxLengthLine picks from the polygon's minimum rectangle, the other
 * along that line rotated 90°. Callers set the boundary, line spacing and photo step, call
 * compute(), then read getLines1() and getLines2(), which stay null until compute() has run.
 * compute() first runs init(), which fills the base lines, expand size, base widths and buffered
 * boundary that generateReferenceLines() then reads. Each direction's lines are offset, trimmed,
 * filtered and finally reversed.
 */
package com.ralranix.geomatics.repository.utils;

import com.vividsolutions.jts.algorithm.MinimumDiameter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.operation.buffer.BufferOp;
import com.vividsolutions.jts.operation.buffer.BufferParameters;
import com.vividsolutions.jts.operation.buffer.OffsetCurveBuilder;
import com.ralranix.geomatics.utils.JtsUtils;
import com.ralranix.geomatics.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PathBuilder {
    /**
     * Static and mutable, so it is shared by every instance; it gates only printLog(), while
     * direct LogUtils calls always log.
     */
    public static boolean DEBUG = true;

    private Polygon mBoundary; //地块边界
    private Geometry mExpandBoundary; //buffer 规定的 expand width后的地块边界
    private LineString mBaseLine1; //最小矩形路径 1
    private LineString mBaseLine2; //最小矩形路径 1 再旋转 90°
    private List<LineString> mLines1; //最终生成航点方向1
    private List<LineString> mLines2; //最终生成航点方向2
    /**
     * Spacing between neighbouring lines; it is the divisor for the line count, so it must be
     * positive.
     */
    private double mPathOffset = 3.0;  // 航线间隔 m
    /**
     * Set by init(); it is the buffer distance and is passed negated to lineExtend for each
     * finished line.
     */
    private double mExpandSize = 0;   //地块扩散距离 为了更安全 m

    private GeometryFactory mGeometryFactory = JtsUtils.sGeometryFactory;

    private double mBaseWidth = 0; //航线生成 base length1
    private double mBaseWidth2 = 0; //航线生成 base length 2
    /**
     * Lines whose final length is not greater than this are dropped.
     */
    private double mPhotoStep; // 拍照间隔 m

    /**
     * Added to the expand size in init() and to the first line's offset toward B.
     */
    private static final double ADJUST_DISTANCE = 5d; //调整距离

    public PathBuilder setPathOffset(double pathOffset) {
        mPathOffset = pathOffset;
        return this;
    }

    public PathBuilder setBoundary(Polygon boundary) {
        mBoundary = boundary;
        return this;
    }

    public PathBuilder setPhotoStep(double photoStep) {
        mPhotoStep = photoStep;
        return this;
    }


    /**
     * init() must come first, because generatePath() reads mExpandBoundary and the base widths it
     * sets.
     */
    public void compute() {
        init();
        mLines1 = generatePath(mBaseLine1, mBaseWidth);
        mLines2 = generatePath(mBaseLine2, mBaseWidth2);
    }


    /**
     * Line order is kept and each line's own direction is flipped.
     */
    private List<LineString> generatePath(LineString baseLine, double baseWidth) {
        return reserveReferenceLine(generateReferenceLines(baseLine, baseWidth));

    }

    /**
     * Throws RuntimeException when setBoundary() was not called or the boundary has fewer than
     * three coordinates.
     */
    private void checkIllegalState() {
        if (mBoundary == null) {
            throw new RuntimeException("找不到地块边界");
        }
        Coordinate[] coors = mBoundary.getCoordinates();
        if (coors.length < 3) {
            throw new RuntimeException("地块边界未闭合");
        }
    }


    /**
     * Offsets the base line to A, the expanded-boundary vertex farthest from it, then finds B, the
     * vertex farthest from that line. Parallel copies start near B and step toward it by
     * mPathOffset. Each copy is clipped to the expanded boundary, and segments of 1 m or less are
     * discarded. Both end lines are then adjusted, each line goes through lineExtend, and only
     * lines longer than mPhotoStep are kept.
     */
    private List<LineString> generateReferenceLines(LineString baseLine, double baseWidth) {
        List<LineString> referenceLines = new ArrayList<>();

        //最边上的点
          /*
            ----------------
              B                 -------
              |            -----|
              |  -----          |
             | |      ----      | ----
             | -           ---- |    |
             |------------------ --- |
             A                      |
              ---------------------
         */
        Coordinate theFarthestPointCoordA = getTheFarthestPoint(mGeometryFactory, mExpandBoundary, baseLine);
        Point theFarthestPointA = mGeometryFactory.createPoint(theFarthestPointCoordA);
        printLog("theFarthestPointA=" + theFarthestPointA);
        double distanceA = baseLine.distance(theFarthestPointA);


       /* ------------B---
            |  -----
           | |      ----
           | -           ----
           |---------------- -----A
           */
        LineString baseLineA2B = lineStringOffset(baseLine, distanceA, theFarthestPointA);
        printLog("newBaseLine=" + baseLineA2B.toString());
        // Length argument passed to JtsUtils.lineExtend for the shifted base line.
        double extendLineSize = 30000.0;//线段延长到多少
        LineString extendABLine = JtsUtils.lineExtend(baseLineA2B, 3, extendLineSize);
        // B is searched against the extended line, so distanceB is measured from the side that
        // touches A.
        Coordinate theFarthestPointB = getTheFarthestPoint(mGeometryFactory, mExpandBoundary, extendABLine);
        Point theFarthestPointBPoint = mGeometryFactory.createPoint(theFarthestPointB);
        printLog("theFarthestPointB=" + theFarthestPointBPoint);
        double distanceB = extendABLine.distance(theFarthestPointBPoint);
        // Example: distanceB 40 and baseWidth 36 give 4, so the first line sits 4 + 5 = 9 m from
        // the extended line, on the side nearer B.
        double distance = distanceB - baseWidth;
        printLog("distanceB=" + distanceB);
        printLog("distance mBaseWidth=" + baseWidth);
        LogUtils.INSTANCE.d("offset K:" + distance);
        LineString offsetBaseLine2B = lineStringOffset(extendABLine, distance + ADJUST_DISTANCE, theFarthestPointBPoint);
        // Example: distanceB 20 and spacing 3 give floor(6.67) + 1 = 7, and the loop runs i =
        // 0..7, so it tries 8 lines at offsets 0, 3, …, 21.
        int referenceLineNum = (int) (Math.floor(distanceB / mPathOffset)) + 1;
        LogUtils.INSTANCE.d("referenceLineNum:" + referenceLineNum);
        printLog(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>start generate reference line<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        for (int i = 0; i <= referenceLineNum; i++) {
            //生成一条线
            LineString tempReferenceLineString = lineStringOffset(offsetBaseLine2B, i * mPathOffset, theFarthestPointBPoint);
            //截断
            LineString trimLineString = trimLine(mExpandBoundary, tempReferenceLineString);
            if (trimLineString != null) {
                Point startPoint = trimLineString.getStartPoint();
                Point endPoint = trimLineString.getEndPoint();
                // Drops clipped pieces of 1 m or less, such as a line that only grazes a corner.
                if (startPoint != null && endPoint != null && startPoint.distance(endPoint) > 1.0d) {
                    referenceLines.add(trimLineString);
                }

                printLog(trimLineString.toText());
            } else {
                printLog("trimLine null");

            }
        }

        // Runs after filtering, so it sees only the kept lines, and each fix needs at least two of
        // them.
        fixFirstLine(referenceLines, theFarthestPointA);
        fixLastLine(referenceLines, theFarthestPointBPoint);
        //延伸

        List<LineString> extendLineList = new ArrayList<>();
        for (LineString line : referenceLines) {
            extendLineList.add(JtsUtils.lineExtend(line, 3, -mExpandSize));//延伸
        }

        List<LineString> finalLineList = new ArrayList<>();

        for (LineString line : extendLineList) {
            // Strict comparison: with a photo step of 10, a line of exactly 10 m is dropped.
            if (line.getLength() > mPhotoStep) {
                finalLineList.add(line);
            }
        }
        return finalLineList;
    }

    /**
     * When the first line is shorter than the second, it is replaced by a copy of the second
     * shifted one spacing toward A, so the edge pass is as long as its neighbour.
     */
    private void fixFirstLine(List<LineString> referenceLines, Point theFarthestPointA) {
        if (referenceLines != null && referenceLines.size() >= 2) {
            LineString first = referenceLines.get(0);
            LineString second = referenceLines.get(1);
            LogUtils.INSTANCE.d("first:" + first.getLength());
            LogUtils.INSTANCE.d("second:" + second.getLength());
            if (first.getLength() < second.getLength()) {
                referenceLines.set(0, lineStringOffset(second, mPathOffset, theFarthestPointA));
            }
        }
    }

    /**
     * Mirrors fixFirstLine at the far end: a short last line becomes the second-to-last line
     * shifted one spacing toward B.
     */
    private void fixLastLine(List<LineString> referenceLines, Point theFarthestPointB) {
        if (referenceLines != null && referenceLines.size() >= 2) {
            int lastIndex = referenceLines.size() - 1;

            LineString last = referenceLines.get(lastIndex);
            LineString lastSecond = referenceLines.get(lastIndex - 1);
            if (last.getLength() < lastSecond.getLength()) {
                referenceLines.set(lastIndex, lineStringOffset(lastSecond, mPathOffset, theFarthestPointB));
            }
        }
    }


    /**
     * Builds a new list in the same order, with each geometry reversed.
     */
    private List<LineString> reserveReferenceLine(List<LineString> referenceLines) {
        List<LineString> reserveLineList = new ArrayList<>();
        for (int i = 0; i < referenceLines.size(); i++) {
            reserveLineList.add((LineString) referenceLines.get(i).reverse());
        }
        return reserveLineList;
    }


    /**
     * Reads mBoundary directly, so setBoundary() must be called first; the result is the line
     * findMaxLengthLine picks from the minimum rectangle's corners.
     */
    public LineString getReferenceLineByMinRect() {
        Geometry minGeo = MinimumDiameter.getMinimumRectangle(mBoundary);
        return JtsUtils.findMaxLengthLine(minGeo.getCoordinates());
    }


    private void init() {
        checkIllegalState();
        mBaseLine1 = getReferenceLineByMinRect();
        mBaseLine2 = JtsUtils.rotateLine(mBaseLine1, 90.0);
        double theFarthestDistanceBaseLine1 = JtsUtils.getTheFarthestDistance(mBoundary, mBaseLine1);
        double theFarthestDistanceBaseLine2 = JtsUtils.getTheFarthestDistance(mBoundary, mBaseLine2);
        // Pads the width up to a whole number of spacings, split over both sides. Example:
        // farthest distance 20 and spacing 3 give 20 % 3 = 2 and step (3 - 2) / 2 = 0.5, so the
        // expand size is 5.5 and mBaseWidth is 31. A remainder of 0 gives step 1.5. Direction 2
        // reuses this step.
        double step = (mPathOffset - theFarthestDistanceBaseLine1 % mPathOffset) / 2d;
        mExpandSize = step + ADJUST_DISTANCE;
        mBaseWidth = theFarthestDistanceBaseLine1 + mExpandSize * 2;
        mBaseWidth2 = theFarthestDistanceBaseLine2 + mExpandSize * 2;
        mExpandBoundary = bufferGeometry(mBoundary,mExpandSize);

    }

    /**
     * Square caps and mitre joins (limit 5) keep the buffered corners pointed instead of rounded;
     * a positive size grows the polygon.
     */
    private Geometry bufferGeometry(Geometry geometry, double size) {
        BufferParameters bufferParameters = new BufferParameters();
        bufferParameters.setEndCapStyle(BufferParameters.CAP_SQUARE);
        bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE);
        bufferParameters.setMitreLimit(5.0);
        BufferOp bufferOp = new BufferOp(geometry, bufferParameters);
        return bufferOp.getResultGeometry(size);
    }

    private void printLog(String str) {
        if (DEBUG) {
            LogUtils.INSTANCE.d(str);
        }
    }

    /**
     * Only vertices are checked. The strict comparison keeps the first vertex at the maximum
     * distance, and the result is null when no vertex is farther than 0.
     */
    private Coordinate getTheFarthestPoint(GeometryFactory geometryFactory, Geometry boundary, LineString baseLine) {
        double theFarthestDistance = 0;
        Coordinate theFarthestPoint = null;
        Coordinate[] boundaryCoors = boundary.getCoordinates();
        for (Coordinate coor : boundaryCoors) {
            Point point = geometryFactory.createPoint(coor);
            double distance = baseLine.distance(point);
            if (theFarthestDistance < distance) {
                theFarthestDistance = distance;
                theFarthestPoint = coor;
            }
        }
        return theFarthestPoint;
    }

    /**
     * Builds the offset curve on both sides of the line and returns the one closer to pointFlag; a
     * tie returns the right-side curve. A distance of exactly 0 returns the input instance
     * unchanged.
     */
    private LineString lineStringOffset(LineString lineString, double distance, Point pointFlag) {
        if (distance == 0) {
            return lineString;
        }
        BufferParameters bufferParameters = new BufferParameters();
        OffsetCurveBuilder offsetCurveBuilder = new OffsetCurveBuilder(mGeometryFactory.getPrecisionModel(),
                bufferParameters);
        Coordinate[] pointsLeft = offsetCurveBuilder.getOffsetCurve(lineString.getCoordinates(), distance);
        Coordinate[] pointsRight = offsetCurveBuilder.getOffsetCurve(lineString.getCoordinates(), -distance);
        LineString leftOffSetLine = mGeometryFactory.createLineString(pointsLeft);
        LineString rightOffSetLine = mGeometryFactory.createLineString(pointsRight);


        double distanceLeft = leftOffSetLine.distance(pointFlag);
        double distanceRight = rightOffSetLine.distance(pointFlag);
        //取离参考点较近的一侧
        if (distanceLeft < distanceRight) {
            return leftOffSetLine;
        }
        return rightOffSetLine;
    }

    /**
     * Returns null when the intersection has fewer than two coordinates. With more, it keeps the
     * first coordinate and the coordinate farthest from it, so several pieces collapse into one
     * segment spanning their gaps. Example: (0,0), (2,0), (5,0), (9,0) become (0,0)–(9,0).
     */
    private LineString trimLine(Geometry inputGeo, LineString inputLineString) {
        Geometry intersectGeo = inputGeo.intersection(inputLineString);
        Coordinate[] coordinates = intersectGeo.getCoordinates();
        Coordinate[] returnCoors;
        int size = coordinates.length;
        if (size < 2) {
            return null;
        }
        LogUtils.INSTANCE.d("coordinates size:" + coordinates.length);
        if (size > 2) {

            Coordinate centerCoor = coordinates[0];

            double distanceRecord = 0;
            Coordinate longestCoor = coordinates[1];
            distanceRecord = centerCoor.distance(longestCoor);

            for (int i = 2; i < size; i++) {
                Coordinate compare = coordinates[i];
                double distanceCompare = centerCoor.distance(compare);
                if (distanceCompare > distanceRecord) {
                    distanceRecord = distanceCompare;
                    longestCoor = compare;
                }
            }
            returnCoors = new Coordinate[]{centerCoor, longestCoor};
        } else {
            returnCoors = coordinates;
        }

        return mGeometryFactory.createLineString(returnCoors);

    }

    /**
     * Both getters return the internal lists, which callers such as ReferenceLineBuilder reverse
     * in place.
     */
    public List<LineString> getLines1() {
        return mLines1;
    }

    public List<LineString> getLines2() {
        return mLines2;
    }

}
