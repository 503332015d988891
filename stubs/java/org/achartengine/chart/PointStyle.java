// Stand-in for AChartEngine (org.achartengine), a library that no registry here serves: only the
// members this app calls, written from its callers.
package org.achartengine.chart;

/** Marker drawn at each point of a line chart. */
public enum PointStyle {
    /**
     * Only CIRCLE exists here. The library also has X, TRIANGLE, SQUARE, DIAMOND and POINT.
     */
    CIRCLE
}
