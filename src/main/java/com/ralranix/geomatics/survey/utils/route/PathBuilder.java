/*
 * Builds parallel survey flight lines across a polygon in two directions at right angles. Once the
 * boundary, spacing and photo step are set, compute() must run before getLines1()/getLines2()
 * return anything but null. init() takes a base line from the boundary's minimum rectangle, turns
 * it 90° for the second set and buffers the boundary outward. For each base line,
 * generateReferenceLines steps a far parallel line across the buffered shape, clips each step to
 * it, adjusts the outermost lines, passes each to JtsUtils.lineExtend with the negated buffer
 * width and drops short ones; generatePath then reverses every line.
 */
package com.ralranix.geomatics.survey.utils.route;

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

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 作业线生成器
 */
public class PathBuilder {
    /**
     * Static, so it governs every builder; only printLog checks it, and the direct Timber.d calls
     * log regardless.
     */
    public static boolean DEBUG = true;//是否开启日志
    private GeometryFactory mGeometryFactory = JtsUtils.sGeometryFactory;
    /**
     * Filled by compute() from mBaseLine1 and mBaseLine2; getLines1/getLines2 hand out these same
     * list objects.
     */
    private List<LineString> mLines1;
    private List<LineString> mLines2;
    private LineString mBaseLine1;
    private LineString mBaseLine2;
    private Polygon mBoundary;
    private Geometry mExpandBoundary; //膨胀后的地块边界
    private double mPathOffset = 3;  //作业线间距
    private double mExpandSize = 0;  //地块边界往外膨胀的尺寸
    private double mBaseWidth = 0;  //作业线方向的最大宽度
    private double mBaseWidth2 = 0;//另一个方向的最大宽度
    private double mPhotoStep; //拍照间距,短于此长度的航线被剔除
    private static final double ADJUST_DISTANCE = 5;  //起始线或末端线调整的距离

    /**
     * Spacing between neighbouring lines in the boundary's projected units; also the modulus
     * init() uses to centre the sweep.
     */
    public PathBuilder setPathOffset(double mPathOffset) {
        this.mPathOffset = mPathOffset;
        return this;
    }

    /**
     * Required: compute() throws if it is null or has fewer than three coordinates.
     */
    public PathBuilder setBoundary(Polygon boundary) {
        this.mBoundary = boundary;
        return this;
    }

    /**
     * Lines whose final length is not greater than this are dropped; the default 0 keeps every
     * line of positive length.
     */
    public PathBuilder setPhotoStep(double photoStep) {
        this.mPhotoStep = photoStep;
        return this;
    }


    /**
     * 计算一些必须数据
     */
    public void compute() {
        // Must run first: it sets the base lines, widths and mExpandBoundary that both
        // generatePath calls read.
        init();
        final List<LineString> lines1 = generatePath(mBaseLine1, mBaseWidth);
        mLines1 = lines1;
        final List<LineString> lines2 = generatePath(mBaseLine2, mBaseWidth2);
        mLines2 = lines2;
    }


    /**
     * 根据指定基准线生成有效引导线
     * <p>
     * <p>
     * 1.根据基准线生成参考线
     * 2.进行裁剪
     * 3.算法调整,使得起始线段得当,等等
     * 4.基准线方向反转
     *
     * @param baseLine 基准线
     */
    private List<LineString> generatePath(LineString baseLine, double baseWidth) {
        //根据基准线生成参考线
        final List<LineString> lineStrings = generateReferenceLines(baseLine, baseWidth);
        //基准线方向反转
        return reserveReferenceLine(lineStrings);
    }


    /**
     * 检测参数
     */
    private void checkIllegalState() {
        if (mBoundary == null) {
            throw new RuntimeException("找不到地块边界");
        }
        // Counts raw coordinates, including a ring's repeated closing vertex.
        final Coordinate[] coordinates = mBoundary.getCoordinates();
        if (coordinates.length < 3) {
            throw new RuntimeException("地块边界未闭合");
        }
    }

    /**
     * 生成基准线的参考线
     *
     * @param baseLine  基准线
     * @param baseWidth 基准线方向(Line2)的最大宽度
     */
    private List<LineString> generateReferenceLines(LineString baseLine, double baseWidth) {
        final List<LineString> list = new ArrayList<>();
        //哪个顶点A离基准线最远
        final Coordinate coordinateA = getTheFarthestPoint(mGeometryFactory, mExpandBoundary, baseLine);
        final Point theFarthestPointA = mGeometryFactory.createPoint(coordinateA);
        printLog("theFarthestPointA=" + theFarthestPointA);
        //用这个最远点,生成新线,这条线是其中一条参考线,只是不知道是不是边界线
        final LineString baseLine2A = lineStringOffset(baseLine, baseLine.distance(theFarthestPointA), theFarthestPointA);
        printLog("newBaseLine=" + baseLine2A.toString());
        //向两端扩张参考线,让它足够长
        final LineString extend = JtsUtils.lineExtend(baseLine2A, 3, 30000);
        //哪个顶点离基准扩张线最远
        final Coordinate coordinateB = getTheFarthestPoint(mGeometryFactory, mExpandBoundary, extend);
        final Point theFarthestPointB = mGeometryFactory.createPoint(coordinateB);
        printLog("theFarthestPointB=" + theFarthestPointB);
        //B顶点到参考线的距离
        final double distanceB = extend.distance(theFarthestPointB);
        // e.g. distanceB 115 and baseWidth 112 give k = 3, so newExtend lies 3 + 5 = 8 units from
        // the A line on B's side.
        final double k = distanceB - baseWidth; //baseWidth是一个地块的固定宽度值,相当于是基准
        printLog("distanceB=" + distanceB);
        printLog("distance mBaseWidth=" + baseWidth);
        Timber.d("offset K:" + k);
        //再创建一条新参考线
        //注意ADJUST_DISTANCE的意思是起始的那条线应该向外偏离的距离
        final LineString newExtend = lineStringOffset(extend, k + ADJUST_DISTANCE, theFarthestPointB);

        //按理论计算出来的基准线数量
        final int referenceLineNum = (int) Math.floor(distanceB / mPathOffset) + 1;
        Timber.d("referenceLineNum:" + referenceLineNum);
        printLog(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>start generate reference line<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        for (int i = 0; i <= referenceLineNum; i++) {
            final double offset = i * mPathOffset; //参考线之间的距离
            //根据最外层的基准线,进行偏移获得参考线
            final LineString referenceLine = lineStringOffset(newExtend, offset, theFarthestPointB);
            final LineString clipLine = trimLine(mExpandBoundary, referenceLine);
            if (clipLine != null) {
                final Point startPoint = clipLine.getStartPoint();
                final Point endPoint = clipLine.getEndPoint();
                if (startPoint != null && endPoint != null) {
                    // Clips whose ends are 1 unit apart or less, such as a touch at a corner, are
                    // discarded.
                    if (startPoint.distance(endPoint) > 1) {
                        list.add(clipLine);
                    }
                }
                printLog(clipLine.toText());
            } else {
                printLog("trimLine null");
            }
        }
        // Both fixes run on the clipped lines before their ends are pulled in, and replace a
        // shorter outermost line with its neighbour shifted one spacing outward.
        fixFirstLine(list, theFarthestPointA);
        fixLastLine(list, theFarthestPointB);
        final List<LineString> lastLinesList = new ArrayList<>();
        for (LineString line : list) {
            final LineString newLine = JtsUtils.lineExtend(line, 3, -1 * mExpandSize);
            lastLinesList.add(newLine);
        }
        //过短的航线剔除掉
        final List<LineString> clearLess = new ArrayList<>();
        final int size = lastLinesList.size();
        for (int i = 0; i < size; i++) {
            final LineString lineString = lastLinesList.get(i);
            // Strictly greater, so a line exactly mPhotoStep long is dropped.
            if (lineString.getLength() > mPhotoStep) {
                clearLess.add(lineString);
            }
        }

        return clearLess;
    }

    /**
     * 如果第一条航线比第二条航线短,用第二条航线偏移后的线替换第一条
     */
    private void fixFirstLine(List<LineString> lineStringList, Point theFarthestA) {
        // Needs at least two lines; the list is edited in place.
        if (lineStringList == null || lineStringList.size() < 2) {
            return;
        }
        final LineString firstLine = lineStringList.get(0);
        final LineString secondLine = lineStringList.get(1);
        Timber.d("first:" + firstLine.getLength());
        Timber.d("second:" + secondLine.getLength());
        // e.g. first 40, second 55: the first is replaced by the second moved mPathOffset toward
        // A.
        if (firstLine.getLength() < secondLine.getLength()) {
            lineStringList.set(0, lineStringOffset(secondLine, mPathOffset, theFarthestA));
        }
    }

    /**
     * 最后的航线如果比倒数第二条短,就替换成倒数第二条航线偏移后的线
     */
    private void fixLastLine(List<LineString> lineStringList, Point theFarthestB) {
        if (lineStringList == null || lineStringList.size() < 2) {
            return;
        }
        final int lastIndex = lineStringList.size() - 1;
        final LineString lastLine = lineStringList.get(lastIndex);
        final LineString secondToLastLine = lineStringList.get(lastIndex - 1);
        // Same rule at the far end, shifting toward B instead of A.
        if (lastLine.getLength() < secondToLastLine.getLength()) {
            lineStringList.set(lastIndex, lineStringOffset(secondToLastLine, mPathOffset, theFarthestB));
        }

    }


    /**
     * Returns a new list in the same order, each line with its coordinate order flipped; the input
     * list is unchanged.
     */
    private List<LineString> reserveReferenceLine(List<LineString> referenceLineList) {
        final List<LineString> newLineList = new ArrayList<>();
        for (int i = 0; i < referenceLineList.size(); i++) {
            final LineString lineString = referenceLineList.get(i);
            newLineList.add((LineString) lineString.reverse());
        }
        return newLineList;
    }

    /**
     * 获取最适合的基准线
     */
    public LineString getReferenceLineByMinRect() {
        // Reads mBoundary, so setBoundary must be called before this.
        final Geometry minimumRect = MinimumDiameter.getMinimumRectangle(mBoundary);
        return JtsUtils.findMaxLengthLine(minimumRect.getCoordinates());
    }


    /**
     * 初始化参数
     */
    private void init() {
        checkIllegalState();
        mBaseLine1 = getReferenceLineByMinRect();
        mBaseLine2 = JtsUtils.rotateLine(mBaseLine1, 90);
        final double distance = JtsUtils.getTheFarthestDistance(mBoundary, mBaseLine1);
        final double distance2 = JtsUtils.getTheFarthestDistance(mBoundary, mBaseLine2);
        // e.g. farthest distance 100 and spacing 3: gap 1, offsetK 1, expandSize 6, mBaseWidth 100
        // + 2·6 = 112; a gap of 0 gives offsetK = spacing / 2.
        final double distanceGap = distance % mPathOffset;
        final double offsetK = (mPathOffset - distanceGap) / 2; //为了保证首末两条先是平行对称关系的,那么就要进行一些略微的偏移
        final double expandSize = offsetK + ADJUST_DISTANCE;
        mExpandSize = expandSize;
        mBaseWidth = distance + expandSize * 2;
        // Reuses expandSize, which comes from the first direction's distance only.
        mBaseWidth2 = distance2 + expandSize * 2;
        // The buffered shape supplies the vertices for the farthest-point search and clips every
        // candidate line.
        mExpandBoundary = bufferGeometry(mBoundary, expandSize);
    }


    /**
     * 对边界进行膨胀处理,端点采用方头,拐角采用尖角
     *
     * @param geometry 几何图形
     * @param distance 膨胀距离
     * @return 膨胀后的边界
     */
    private Geometry bufferGeometry(final Geometry geometry, final double distance) {
        final BufferParameters bufferParameters = new BufferParameters();
        bufferParameters.setEndCapStyle(BufferParameters.CAP_SQUARE);
        bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE);
        // Limits how far a sharp corner may extend before JTS bevels it.
        bufferParameters.setMitreLimit(5d);

        return BufferOp.bufferOp(geometry, distance, bufferParameters);
    }

    private void printLog(String msg) {
        if (DEBUG) {
            Timber.d(msg);
        }
    }

    /**
     * 哪个点离基准线最远
     */
    private Coordinate getTheFarthestPoint(final GeometryFactory factory, final Geometry geometry, final LineString newBaseLine) {
        final Coordinate[] coordinates = geometry.getCoordinates();
        Coordinate theFarthestPoint = null;
        //当前最大距离
        double currentMax = 0;
        for (Coordinate coordinate : coordinates) {
            final Point point = factory.createPoint(coordinate);
            final double distance = newBaseLine.distance(point);
            if (currentMax < distance) {
                currentMax = distance;
                theFarthestPoint = coordinate;
            }
        }
        return theFarthestPoint;
    }

    /**
     * Line String 偏移,取离参考点较近的一侧
     *
     * @param lineString       源线
     * @param offsetDistance   偏移距离
     * @param theFarthestPoint 参考点
     * @return 偏移后的线段
     */
    private LineString lineStringOffset(final LineString lineString, final double offsetDistance, final Point theFarthestPoint) {
        // Returns the same instance, not a copy.
        if (offsetDistance == 0) {
            return lineString;
        }
        final BufferParameters bufferParameters = new BufferParameters();
        // Both offsets are built and the one nearer the reference point is returned, so the curve
        // builder's sign convention does not decide the side.
        final OffsetCurveBuilder curveBuilder = new OffsetCurveBuilder(mGeometryFactory.getPrecisionModel(), bufferParameters);
        final Coordinate[] coordinates1 = curveBuilder.getOffsetCurve(lineString.getCoordinates(), offsetDistance);
        final Coordinate[] coordinates2 = curveBuilder.getOffsetCurve(lineString.getCoordinates(), -offsetDistance);
        final LineString lineString1 = mGeometryFactory.createLineString(coordinates1);
        final LineString lineString2 = mGeometryFactory.createLineString(coordinates2);

        final double distance1 = lineString1.distance(theFarthestPoint);
        final double distance2 = lineString2.distance(theFarthestPoint);
        // On equal distances the negative-offset curve is returned.
        return distance1 < distance2 ? lineString1 : lineString2;
    }


    /**
     * 在地理图形中裁剪线
     *
     * @param geometry   地理图形
     * @param sourceLine 源线
     * @return 裁剪后的线段
     */
    private LineString trimLine(Geometry geometry, LineString sourceLine) {
        final Geometry intersection = geometry.intersection(sourceLine);
        // A line crossing the boundary several times yields an intersection with several pieces,
        // whose coordinates all appear here.
        Coordinate[] coordinates = intersection.getCoordinates();
        if (coordinates.length >= 2) {
            Timber.d("coordinates size:" + coordinates.length);
            // More than two points collapse to the first and the one farthest from it, bridging
            // gaps: (0,0),(2,0),(5,0),(9,0) becomes (0,0)-(9,0).
            if (coordinates.length > 2) {
                //找出离第一个顶点最远的顶点
                Coordinate co1 = coordinates[0];
                Coordinate co2 = coordinates[1];
                double max = co1.distance(co2);
                for (int i = 2; i < coordinates.length; i++) {
                    Coordinate co3 = coordinates[i];
                    double distance = co1.distance(co3);
                    if (distance > max) {
                        max = distance;
                        co2 = co3;
                    }
                }
                coordinates = new Coordinate[]{co1, co2};
            }
            return mGeometryFactory.createLineString(coordinates);
        }

        // Empty or single-point intersections give null, which the caller skips.
        return null;
    }

    /**
     * null until compute() runs; a caller that reverses the list changes what later calls return.
     */
    public List<LineString> getLines1() {
        return mLines1;
    }

    public List<LineString> getLines2() {
        return mLines2;
    }

}
