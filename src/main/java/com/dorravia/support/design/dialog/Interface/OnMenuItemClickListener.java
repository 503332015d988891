/*
 * Callback that receives a clicked MenuItem and returns a boolean.
 */
package com.dorravia.support.design.dialog.Interface;

import android.view.MenuItem;

public interface OnMenuItemClickListener {

    boolean onMenuItemClick(MenuItem item);
}
