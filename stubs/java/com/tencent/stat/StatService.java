// Stand-in for Tencent MTA statistics (com.tencent.stat), which no registry here serves: only the
// members this app calls, written from its callers. The statistics service is not rebuilt, so
// nothing is collected or sent.
package com.tencent.stat;

import android.content.Context;

/** Usage statistics. */
public final class StatService {
    private StatService() {
    }

    /** Would count page views from activity lifecycle events; no statistics are kept here. */
    public static void registerActivityLifecycleCallbacks(Context context) {
    }
}
