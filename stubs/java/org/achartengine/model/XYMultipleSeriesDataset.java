// Stand-in for AChartEngine (org.achartengine), a library that no registry here serves: only the
// members this app calls, written from its callers.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series a chart draws, in order; series i is drawn with the renderer's series renderer i. */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized void clear() {
        series.clear();
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
