/*
 * Empty default callbacks, so a listener overrides only the gestures it needs.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview;

import android.view.View;

public abstract class OnItemGestureListener {

    public void onItemClick(View view, int position){};

    public void onItemDoubleClick(View view, int position){};

    public void onItemLongPress(View view, int position) {};
}
