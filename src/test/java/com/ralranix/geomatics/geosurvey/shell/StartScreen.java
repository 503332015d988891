/*
 * Drives the app from its launcher activity to the screen it settles on, and keeps every activity
 * it passed through. open first clears what earlier tests in the same JVM left in process-wide
 * objects: the drone session, the EventBus poster and the router's context. It then installs an
 * uncaught-exception printer, points the cloud at Loopback.CLOSED and marks the network online.
 * Only after that does it follow the launch chain. Instances exist only through open, and the
 * other methods read the last activity of the chain it recorded.
 */
package com.ralranix.geomatics.geosurvey.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralranix.geomatics.survey.session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Opens the program as a person does: the launcher activity the manifest names, then every
 * activity it starts in turn, until the screen settles. Keeps what the screen shows.
 */
public final class StartScreen {
    public final Application app;
    /**
     * Activities in the order they were started: the launcher first, the settled screen last.
     */
    public final List<Activity> launched;

    private StartScreen(Application app, List<Activity> launched) {
        this.app = app;
        this.launched = launched;
    }

    public Activity activity() {
        // Throws when launched is empty, which happens only when the package has no launch intent.
        return launched.get(launched.size() - 1);
    }

    /** The texts of the visible text views, top to bottom. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Walks the tree depth-first in child order, a parent before its children. A view that is not
     * VISIBLE is skipped together with its whole subtree. Text that trims to nothing is left out,
     * but kept texts are added untrimmed. Buttons and edit fields count, since they are TextViews.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the current screen into a PNG file. */
    public void writePng(File file) throws IOException {
        View root = activity().getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a window that was never laid out
        // reports. Math.max keeps the bitmap at least 1 by 1, so a file is still written.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getParentFile is null for a bare file name; the file then goes to the working directory.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * ARouter is initialised once per JVM and keeps the Application it first got, while Robolectric
     * makes a new one for each test: routes then start activities on the new one.
     */
    static void routerContext(Application app) {
        try {
            // The field is static, so set takes null as its target. Any lookup failure becomes an
            // IllegalStateException and fails the calling test.
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone is on Wi-Fi with internet access (the capabilities the app's network checks read). */
    private static void online(Application app) {
        // Only the active network's capabilities are replaced. This runs before the launcher
        // starts, so the first screen's checks already see Wi-Fi with internet.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    public static StartScreen open() {
        Application app = RuntimeEnvironment.getApplication();
        // On a device each start is a new process; here the previous test's program shares the JVM,
        // and its home left the drone link open (SessionManager is a process-wide object): it is
        // closed as the home closes it when it goes to the background, so this start can bind it.
        SessionManager.INSTANCE.stopSession();
        // The EventBus is process-wide too: its main-thread poster waits for the message it posted
        // last, which the previous test's looper dropped when it was reset; until that flag is
        // cleared it holds every later main-thread event.
        ReflectionHelpers.setField(ReflectionHelpers.getField(EventBus.getDefault(), "mainThreadPoster"), "handlerActive", false);
        // Done before any activity starts, so the first route the app opens uses this test's
        // Application.
        routerContext(app);
        // The app's crash reporter (Bugly) takes over uncaught exceptions and ends the process, which
        // here is the test JVM: a test reports them instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        Loopback.pointCloudAt(app, Loopback.CLOSED);
        online(app);
        List<Activity> launched = new ArrayList<>();
        // Null when the manifest names no launcher; the loop then never runs and an empty
        // StartScreen is returned.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // setup runs create, start, post-create, resume and visible, so anything started
            // during onResume is already recorded before polling begins.
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            launched.add(activity);
            next = null;
            // Each activity gets its own five-second window to start the next one. If nothing
            // comes in that window, the chain is over and this activity is the settled screen.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            while (next == null && System.nanoTime() < end) {
                // Runs the main-looper tasks due in the next 100 ms, so posted and delayed starts
                // fire. Then both the application's and the activity's records of started
                // activities are checked.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                next = shadowOf(app).getNextStartedActivity();
                if (next == null) next = shadowOf(activity).getNextStartedActivity();
                // An intent for another app (settings, a permission screen) has no component here.
                if (next != null && next.getComponent() == null) next = null;
                // The short sleep lets background threads move on before the next idle.
                if (next == null) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // Keeps the interrupt flag for the caller and stops waiting. next stays
                        // null, so the outer loop ends too.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        return new StartScreen(app, launched);
    }
}
