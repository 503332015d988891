/*
 * Mutable x/y pair of doubles implementing IPoint. The no-argument constructor gives the origin,
 * and the int constructor widens screen pixels to doubles.
 */
package com.dorravia.support.geo;

/**
 * A point in a projected plane, in the units of the projection that made it (metres for
 * SimpleProjection and UavProjection).
 */
public class Point implements IPoint {

    private double x;
    private double y;

    public Point() {
        this(0, 0);
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * From whole screen pixels, as android.graphics.Point holds them.
     */
    public Point(int x, int y) {
        // The casts pick the double constructor; without them this(x, y) would call this int
        // constructor itself.
        this((double) x, (double) y);
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public void setX(double x) {
        this.x = x;
    }

    @Override
    public void setY(double y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "{x=" + x + ", y=" + y + '}';
    }
}
