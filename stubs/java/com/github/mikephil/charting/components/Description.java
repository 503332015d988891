// Stand-in for MPAndroidChart (com.github.mikephil.charting), a library that no registry here
// serves: only the members this app calls, written from its callers.
package com.github.mikephil.charting.components;

/** The chart's description label. This app sets no text for it, so it draws nothing. */
public class Description extends ComponentBase {
}
