/*
 * Mutable point on a plane, with separate x and y coordinates.
 */
package com.dorravia.support.geo;

public interface IPoint {
    double getX();

    double getY();

    void setX(double x);

    void setY(double y);
}
