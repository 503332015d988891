// Stand-in for MPAndroidChart (com.github.mikephil.charting), a library that no registry here
// serves: only the members this app calls, written from its callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Labels and grid lines of one axis; labels fall on multiples of at least the granularity. */
public abstract class AxisBase extends ComponentBase {
    private float granularity = 1f;
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private int gridColor = Color.GRAY;

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        // MPAndroidChart's setGranularity also turns granularity on; this stub only stores the
        // value.
        this.granularity = granularity;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }
}
