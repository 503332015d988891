/*
 * Holds the planar calculations that GeoMath uses as public static fields, which any code can
 * replace at runtime. The defaults compute Euclidean distance and a JTS polygon area, and small
 * generic function interfaces define their shapes.
 */
package com.dorravia.support.geo;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;
import com.dorravia.support.math.jts.JtsHelper;

import java.util.List;

/**
 * 我们不知道业务需要镶嵌什么的计算方法,所以单独暴露接口出来进行计算
 */
public class GeoMathPlugin {

    /**
     * 选中区域，面积大小的计算方法
     */
    public static MathFunc1<List<IPoint>, Double> areaSizeFunction = new MathFunc1<List<IPoint>, Double>() {
        @Override
        public Double compute(List<IPoint> arg) {
            if (arg.size() < 3)
                return 0d;
            // The array is one longer than the input so the last coordinate can repeat the first,
            // closing the ring as JTS requires; three points become four coordinates.
            Coordinate coordinates[] = new Coordinate[arg.size() + 1];
            for (int i = 0; i < arg.size(); i++) {
                IPoint point = arg.get(i);
                coordinates[i] = new Coordinate(point.getX(), point.getY());
            }
            coordinates[coordinates.length - 1] = new Coordinate(coordinates[0].x, coordinates[0].y);
            Polygon polygon = JtsHelper.getGeometryFactory().createPolygon(coordinates);
            // A self-intersecting or otherwise invalid ring yields 0 instead of an area; a 10 by
            // 10 square yields 100.
            return polygon.isValid() && polygon.isSimple() ? polygon.getArea() : 0d;
        }
    };

    /**
     * 计算距离的方法
     */
    public static MathFunc2<IPoint, IPoint, Double> distanceFunction = new MathFunc2<IPoint, IPoint, Double>() {
        @Override
        public Double compute(IPoint argA, IPoint argB) {
            double x = argA.getX() - argB.getX();
            double y = argA.getY() - argB.getY();
            // Plain Euclidean distance in projected units: (0,0) to (3,4) gives 5.
            return Math.sqrt(x * x + y * y);
        }
    };

    public interface MathFunc1<A, R> {
        R compute(A arg);
    }

    public interface MathFunc2<A, B, R> {
        R compute(A argA, B argB);
    }

    public interface MathFunc3<A, B, C, R> {
        R compute(A argA, B argB, C argC);
    }
}
