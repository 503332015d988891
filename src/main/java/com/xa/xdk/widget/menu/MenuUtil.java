/*
 * Static entry point that creates a new, empty BottomSheetMenu for the given context.
 */
package com.xa.xdk.widget.menu;

import android.content.Context;

public class MenuUtil {
    public static BottomSheetMenu bottomSheet(Context context) {
        return new BottomSheetMenu(context);
    }
}
