package com.ralranix.agri.map.osmdroid.util;

import android.graphics.Point;

public class ScreenMath {

    /**
     * Tolerance for coordinate comparisons; Point coordinates are int, so in practice it only
     * matches exact equality.
     */
    private static final double DOUBLE_ACCURACY = 0.00000001;

    /**
     * 二维空间 某点偏离某直线距离
     *
     * @param M 直线上的点
     * @param N 直线上的点
     * @param P 投射点
     */
    public static double getDistanceFromSegment(Point M, Point N, Point P) {
        double x1 = M.x;
        double y1 = M.y;
        double x2 = N.x;
        double y2 = N.y;

        // A vertical line has no slope, so the distance is just the horizontal gap.
        if (Math.abs(x1 - x2) <= DOUBLE_ACCURACY) {
            return Math.abs(P.x - x1);
        }

        //直线方程 y = kx + v
        double k = (y2 - y1) / (x2 - x1);
        double v = (y1 * x2 - y2 * x1) / (x2 - x1);
        //得出距离
        double d = Math.abs(k * P.x - P.y + v) / Math.sqrt(k * k + 1);

        return d;
    }

    public static Point getProjectPoint(Point p1, Point p2, Point p) {
        double x1 = p1.x;
        double y1 = p1.y;
        double x2 = p2.x;
        double y2 = p2.y;

        //垂足
        double x0;
        double y0;

        //斜率为垂直
        if (Math.abs(x1 - x2) <= DOUBLE_ACCURACY) {
            x0 = x1;
            y0 = p.y;
            return new Point((int) x0, (int) y0);
        }

        //斜率为水平
        if (Math.abs(y1 - y2) <= DOUBLE_ACCURACY) {
            x0 = p.x;
            y0 = y1;
            return new Point((int) x0, (int) y0);
        }
        //得到直线方程 y = k1*x + b1
        double k1 = (y2 - y1) / (x2 - x1);
        double b1 = (x2 * y1 - x1 * y2) / (x2 - x1);
        //得到垂线方程 y = k2*x + b2
        double k2 = -1.0 / k1;
        double b2 = p.y - k2 * p.x;
        //得到交点坐标
        x0 = (b2 - b1) / (k1 - k2);
        y0 = (k1 * b2 - k2 * b1) / (k1 - k2);

        // The foot of the perpendicular is truncated toward zero to int pixel coordinates.
        return new Point((int) x0, (int) y0);
    }

    /**
     * P是否在线段MN上
     *
     * @param M 线段端点
     * @param N 线段端点
     * @param P 待判断的点
     * @param contain P在M N端点上时 是否看做“在线段上”
     */

    public static boolean isOnSegment(Point M, Point N, Point P, boolean contain) {
        if ((Math.abs(P.x - M.x) < DOUBLE_ACCURACY && Math.abs(P.y - M.y) < DOUBLE_ACCURACY) ||
                (Math.abs(P.x - N.x) < DOUBLE_ACCURACY && Math.abs(P.y - N.y) < DOUBLE_ACCURACY)) {
            // An endpoint match returns the caller's choice, whichever of the checks below it
            // would pass.
            return contain;
        }

        // Each product is non-positive only when P lies between M and N on that axis; this checks
        // the bounding box, not that P is on the line.
        return (P.x - M.x) * (P.x - N.x) < DOUBLE_ACCURACY * DOUBLE_ACCURACY
                && (P.y - M.y) * (P.y - N.y) < DOUBLE_ACCURACY * DOUBLE_ACCURACY;
    }
}
