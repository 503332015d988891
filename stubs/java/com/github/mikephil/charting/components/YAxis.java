// Stand-in for MPAndroidChart (com.github.mikephil.charting), a library that no registry here
// serves: only the members this app calls, written from its callers.
package com.github.mikephil.charting.components;

/**
 * A y axis (left or right of the chart). Without a set minimum the axis starts a little below the
 * lowest value.
 */
public class YAxis extends AxisBase {
    private float axisMinimum = Float.NaN;

    /** NaN when not set. */
    public float getAxisMinimum() {
        // Unset gives NaN here; MPAndroidChart returns its computed minimum.
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }
}
