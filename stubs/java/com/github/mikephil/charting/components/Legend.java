// Stand-in for MPAndroidChart (com.github.mikephil.charting), a library that no registry here
// serves: only the members this app calls, written from its callers.
package com.github.mikephil.charting.components;

/** The legend: a colour square and label for each data set with a non-empty label. */
public class Legend extends ComponentBase {
}
