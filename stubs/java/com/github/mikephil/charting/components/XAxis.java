// Stand-in for MPAndroidChart (com.github.mikephil.charting), a library that no registry here
// serves: only the members this app calls, written from its callers.
package com.github.mikephil.charting.components;

/** The x axis; its labels are drawn on the side its position names. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Starts at BOTTOM here; MPAndroidChart's XAxis starts at TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
