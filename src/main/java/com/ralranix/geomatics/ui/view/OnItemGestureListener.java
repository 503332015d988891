/*
 * Empty default callbacks for CommonItemTouchListener, so subclasses override only the gestures
 * they need.
 */
package com.ralranix.geomatics.ui.view;

import android.view.View;

public abstract class OnItemGestureListener {
    public void onItemClick(View view, int position) {

    }

    public void onItemLongPress(View view, int position) {

    }

    public void onItemDoubleClick(View view, int position) {

    }
}
