// Stand-in for Tencent MTA statistics (com.tencent.stat), which no registry here serves: only the
// members this app calls, written from its callers. The statistics service is not rebuilt, so
// nothing is collected or sent.
package com.tencent.stat;

import android.content.Context;

/**
 * Crash reporting of the statistics service. The settings are kept, but no crash handler is
 * installed, so the app's own (and other) handlers see crashes unchanged.
 */
public final class StatCrashReporter {
    private static StatCrashReporter instance;

    private boolean instantReporting;
    private boolean javaCrashHandler;
    private boolean jniNativeCrash;

    private StatCrashReporter() {
    }

    public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
        if (instance == null) {
            instance = new StatCrashReporter();
        }
        return instance;
    }

    public void setEnableInstantReporting(boolean enable) {
        this.instantReporting = enable;
    }

    public void setJavaCrashHandlerStatus(boolean enable) {
        this.javaCrashHandler = enable;
    }

    public void setJniNativeCrashStatus(boolean enable) {
        this.jniNativeCrash = enable;
    }
}
