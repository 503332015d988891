// Stand-in for MPAndroidChart (com.github.mikephil.charting), a library that no registry here
// serves: only the members this app calls, written from its callers.
package com.github.mikephil.charting.components;

/** A part of a chart (axis, legend, description) that can be switched off. */
public abstract class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
