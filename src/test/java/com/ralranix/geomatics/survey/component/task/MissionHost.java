/*
 * Test helper that brings the app to a signed-in state under Robolectric and then drives its
 * screens. signIn sets up shared per-user state: it clears the listed cloud tables and recorded
 * calls, initializes settings and databases for the current user's guid, installs a WorkManager
 * and sets osmdroid's base path. open and home build on signIn, and host loads any root fragment
 * into a bare SupportActivity. menu and plan click through the UI, then poll with await, which
 * advances the main looper until top() shows a new fragment with a view. drawnAt, texts and
 * collect read back what is on screen.
 */
package com.ralranix.geomatics.survey.component.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralranix.agri.account.AccountManager;
import com.ralranix.geomatics.geosurvey.shell.SignedIn;

import com.ralranix.geomatics.repository.database.data.DataManagerDatabase;
import com.ralranix.geomatics.repository.database.task.PrivateDB;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.component.task.planning.PlaningTypeFragment;
import com.ralranix.geomatics.utils.sp.SettingHelper;

import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import loopback.cloud.CloudStub;
import loopback.cloud.MissionEndpoints;
import me.yokeyword.fragmentation.SupportActivity;

/** Starts the program, signs a user in, and hosts a screen of the drawer the way the home screen does. */
public final class MissionHost {
    /**
     * The activity that menu, plan and top act on; it is set once in the constructor.
     */
    public final SupportActivity activity;

    private MissionHost(SupportActivity activity) {
        this.activity = activity;
    }

    /** Signs in through the launcher and login screen (the sign-in stand-in), then loads [root] as the home screen loads its screens. */
    public static MissionHost open(me.yokeyword.fragmentation.ISupportFragment root) {
        // signIn runs first so that per-user settings and databases are initialized before the
        // root fragment is loaded and the looper idled.
        signIn();
        return host(root);
    }

    /**
     * The launcher and the password login against the sign-in stand-in, then what the home
     * screen's start (SurveyIniter.init) opens for the signed-in user; the home screen and
     * SurveyIniter are not in the build yet. The mission stand-in's tables start empty.
     */
    public static SignedIn signIn() {
        SignedIn signed = SignedIn.open();
        // Only these tables are emptied; any other table keeps whatever an earlier test put in it.
        for (String t : new String[]{MissionEndpoints.CONTRACTS, MissionEndpoints.BLOCKS, MissionEndpoints.DELETED,
                MissionEndpoints.TASKS, MissionEndpoints.SHARES, MissionEndpoints.LINKS, MissionEndpoints.PLACES,
                MissionEndpoints.UPLOAD_TOKENS, MissionEndpoints.CHUNKS, MissionEndpoints.STORED, MissionEndpoints.FLIGHTS,
                MissionEndpoints.UPLOADS, MissionEndpoints.SURVEYS}) {
            CloudStub.table(t).clear();
        }
        // Recorded calls are cleared too, so a test that inspects them sees only its own traffic.
        CloudStub.calls().clear();
        // The guid is read after SignedIn.open so that it is the signed-in user's; every store
        // initialized below is keyed by it.
        String guid = AccountManager.Companion.getInstance().getUser().getGuid();
        SettingHelper.INSTANCE.init(signed.app, guid);
        PrivateDB.Companion.init(signed.app, guid, "");
        DataManagerDatabase.Companion.init(signed.app, guid);
        // WorkManager starts with the app through its own manifest provider, which the app's
        // manifest does not declare here: started for this test's app as the library's test
        // helper (work-testing, not served at this version) starts it, its database in memory;
        // its constraint trackers too watch this app's system services.
        androidx.work.impl.constraints.trackers.Trackers.setInstance(null);
        androidx.work.Configuration work = new androidx.work.Configuration.Builder().build();
        // setDelegate makes WorkManager.getInstance return this instance for the rest of the test.
        androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(signed.app, work,
                new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(work.getTaskExecutor()), true));
        // The result of mkdirs is ignored: it returns false when the directory already exists, and
        // the path is set either way.
        File osm = new File(signed.app.getExternalFilesDir(""), "OSM");
        osm.mkdirs();
        Configuration.getInstance().setOsmdroidBasePath(osm);
        return signed;
    }

    /** Signs in; the app lands on its home screen (its drawer loaded). */
    public static MissionHost home() {
        SupportActivity main = (SupportActivity) signIn().activity();
        // Waits up to 10 seconds for the drawer button and fails loudly, so no host is returned
        // for a home screen without its drawer.
        if (!await(10, () -> main.findViewById(R.id.btn_module_data) != null)) throw new AssertionError("home shows no drawer");
        return new MissionHost(main);
    }

    /** Presses the home drawer's button [menuId]; the screen it starts. */
    public Fragment menu(int menuId) {
        // The current top is captured so that the wait can tell when a different fragment has
        // arrived; before may be null when no fragment is shown.
        Fragment before = top();
        activity.findViewById(menuId).performClick();
        // The comparison is by identity, and the view must exist so that callers can call
        // requireView on the result.
        if (!await(10, () -> top() != before && top().getView() != null)) throw new AssertionError("the drawer item opened nothing");
        return top();
    }

    /**
     * On the drawer's projects: the top bar's add button, the project type sheet's row
     * [projectType], then the planning type screen's option [option]; the planner it starts.
     */
    public Fragment plan(Fragment projects, int projectType, int option) {
        projects.requireView().findViewById(123).performClick();   // ContractsFragment's add button (its top bar id)
        idle();
        // The row is found in the latest dialog by the text of the string resource projectType.
        PlanningJobTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(projectType));
        if (!await(10, () -> top() instanceof PlaningTypeFragment && top().getView() != null)) throw new AssertionError("no planning type screen");
        // option is a view id inside the planning type screen.
        top().requireView().findViewById(option).performClick();
        // The planner counts as started once the top is no longer the planning type screen and has
        // its view.
        if (!await(10, () -> !(top() instanceof PlaningTypeFragment) && top().getView() != null)) throw new AssertionError("no planner");
        return top();
    }

    /** An activity of the Fragmentation host hosting [root] as the home screen's container does. */
    public static MissionHost host(me.yokeyword.fragmentation.ISupportFragment root) {
        // setup drives the activity through create, start and resume, so android.R.id.content
        // exists before the root is loaded.
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        activity.loadRootFragment(android.R.id.content, root);
        // Idling lets the pending fragment transaction run before the host is returned.
        idle();
        return new MissionHost(activity);
    }

    public static String userGuid() {
        return AccountManager.Companion.getInstance().getUser().getGuid();
    }

    public static void idle() {
        // Runs main-looper tasks that fall due within 50 ms of looper time.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until [done] holds, for at most [seconds]. */
    public static boolean await(int seconds, BooleanSupplier done) {
        // The deadline is measured in real time. Each pass idles the looper, checks the condition,
        // then sleeps 20 ms, so 10 seconds allows a few hundred checks.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is restored, and the wait reports failure at once.
                return false;
            }
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts.
        return done.getAsBoolean();
    }

    /** The fragment on top of the activity's stack. */
    public Fragment top() {
        List<Fragment> fs = activity.getSupportFragmentManager().getFragments();
        // Takes the last fragment in the manager's list and returns null when the list is empty.
        return fs.isEmpty() ? null : fs.get(fs.size() - 1);
    }

    /** What the tile layer [overlay] of the laid-out [map] draws (asking its tiles) at the point lat, lng: a colour (ARGB), 0 where it draws nothing. */
    public static int drawnAt(MapView map, Overlay overlay, double lat, double lng) {
        // The bitmap is sized to the map, so the map must already be laid out; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap), map, false);
        Point p = map.getProjection().toPixels(new GeoPoint(lat, lng), null);
        // Points outside the bitmap give 0, the same value as a transparent pixel, so 0 does not
        // tell off-screen apart from nothing drawn.
        return p.x < 0 || p.y < 0 || p.x >= bitmap.getWidth() || p.y >= bitmap.getHeight() ? 0 : bitmap.getPixel(p.x, p.y);
    }

    /** Visible texts under [view]. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE stops the recursion, so every view beneath a hidden parent is
        // skipped too.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        // Whitespace-only texts are skipped, but the text that is added is not trimmed.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            // The walk is depth-first, so a parent's text comes before its children's, in child
            // order.
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
