/*
 * Tests NoFlyManager against area and whitelist rows placed in the CloudStub tables. start()
 * resets the manager to its bundled areas and seeds a circle and a square. Each test then
 * downloads the seeded rows with run() and either checks points and lines, draws the overlay, or
 * checks what survives a failed or empty download. The manager is one shared instance, so start
 * and reinstall both reset its database and reinstall NoFly, keeping one test's areas out of the
 * next. Downloads are asynchronous: run() starts one and pumps the main looper until its success
 * or error callback fires.
 */
package com.ralranix.nofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralranix.agri.map.osmdroid.OsmMapImpl;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.geomatics.geosurvey.shell.SignedIn;
import com.ralranix.geomatics.geosurvey.shell.StartScreen;
import com.ralranix.nofly.model.CheckResult;
import com.ralranix.nofly.model.NoFlyArea;
import com.ralranix.nofly.util.ProgressTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import loopback.cloud.CloudStub;
import loopback.cloud.NoFlyEndpoints;

/**
 * No-fly zones after the app's start (its module handler runs NoFly.init and install): zones and
 * whitelist come from the cloud stand-in, the manager checks points and routes, the overlay draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoFlyJobsTest {
    /**
     * Seconds since the epoch, taken once when the class loads; the whitelist window is built
     * around it.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    private Activity activity;
    private NoFlyManager manager;

    @Before
    public void start() {
        activity = StartScreen.open().activity();
        CloudStub.start();
        CloudStub.clear();
        manager = NoFly.INSTANCE.getManager();
        // the manager outlives a test: start each from the bundled areas, as a fresh install
        manager.resetDatabase();
        NoFly.INSTANCE.install(activity);
        // Checks need a non-empty pilot id: with an empty one the manager throws error 10301, as
        // the last test shows.
        manager.setWhitelistAccessId("pilot-7");
        // a 1 km circle at 30N 120E and a small square 2 km east of it, served as version 5000
        CloudStub.table(NoFlyEndpoints.AREAS).add(circle(9001, 30.0, 120.0, 1000));
        // Built from a circle row so it shares id, centre and version 5000, then turned into a
        // polygon with corners ±0.005° around 30N 120.03E, putting its west edge at 120.025E.
        JsonObject square = circle(9002, 30.0, 120.03, 0);
        square.addProperty("type", NoFlyArea.TYPE_POLYGON);
        JsonArray points = new JsonArray();
        for (double[] p : new double[][]{{29.995, 120.025}, {29.995, 120.035}, {30.005, 120.035}, {30.005, 120.025}}) {
            JsonObject o = new JsonObject();
            o.addProperty("lat", p[0]);
            o.addProperty("lng", p[1]);
            points.add(o);
        }
        square.add("points", points);
        CloudStub.table(NoFlyEndpoints.AREAS).add(square);
    }

    /** Leaves the bundled areas for later tests, as a fresh install has them. */
    @After
    public void reinstall() {
        manager.resetDatabase();
        NoFly.INSTANCE.install(activity);
        manager.setWhitelistAccessId("");
    }

    /**
     * Every area carries version 5000, which the manager adopts as its own version after
     * downloading them.
     */
    static JsonObject circle(long id, double lat, double lng, double radius) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", NoFlyArea.TYPE_CIRCLE);
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        o.addProperty("radius", radius);
        o.addProperty("version", 5000);
        return o;
    }

    /** Starts a downloader as the app does and waits for its result (or error). */
    static <R> Object run(ProgressTask<?, R> task) throws InterruptedException {
        // Holds the first result or error, and stays null if neither arrives within 10 seconds,
        // which callers then receive.
        AtomicReference<Object> out = new AtomicReference<>();
        // The Kotlin callbacks must return Unit.
        task.success(r -> {
            out.set(r);
            return Unit.INSTANCE;
        }).error(e -> {
            out.set(e);
            return Unit.INSTANCE;
        }).start();
        long end = System.currentTimeMillis() + 10000;
        while (out.get() == null && System.currentTimeMillis() < end) {
            // Runs what is queued on the main looper each turn so that a callback delivered there
            // can fire, then sleeps 20 ms between turns.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return out.get();
    }

    @Test
    public void zonesDownloadAndRefuseInsidePassOutside() throws Exception {
        assertTrue("bundled areas installed at start", manager.getAreaCount() > 0);
        Object got = run(manager.getAreaDownloader(manager.getVersion()));
        // The download replaces the bundled areas, so exactly the two served ones remain.
        assertEquals(2, ((List<?>) got).size());
        assertEquals(5000L, manager.getVersion());
        assertEquals(2, manager.getAreaCount());

        // 30.003N lies about 333 m north of the circle's centre, inside its 1000 m. 120.015E lies
        // about 1446 m east of the centre and 964 m west of the square, so it passes.
        CheckResult inside = manager.checkPoint(30.003, 120.0, 50000.0);
        assertFalse(inside.getSafe());
        assertEquals(9001L, inside.getAreas().get(0).getId());
        assertFalse(manager.checkPoint(30.0, 120.03, 50000.0).getSafe());
        assertTrue(manager.checkPoint(30.0, 120.015, 50000.0).getSafe());

        // This line at 29.995N comes within about 556 m of the circle's centre and ends at
        // 120.02E, short of the square, so only 9001 is hit. The line at 30.05N stays about 5.5 km
        // north.
        List<ILatLng> across = Arrays.asList(new LatLng(29.995, 119.98), new LatLng(29.995, 120.02));
        assertEquals(9001L, manager.checkLine(across, 50000.0).getAreas().get(0).getId());
        List<ILatLng> away = Arrays.asList(new LatLng(30.05, 119.98), new LatLng(30.05, 120.02));
        assertTrue(manager.checkLine(away, 50000.0).getSafe());
    }

    /** A line straight through the circle's centre, and a long line crossing it near one end, are refused. */
    @Test
    public void linesThroughTheCircleAreRefused() throws Exception {
        run(manager.getAreaDownloader(manager.getVersion()));
        // Both ends lie 0.02° of longitude (about 1928 m) from the centre, outside the circle, so
        // only the middle of the segment can hit it.
        CheckResult centre = manager.checkLine(Arrays.asList(new LatLng(30.0, 119.98), new LatLng(30.0, 120.02)), 50000.0);
        assertFalse("line through the centre", centre.getSafe());
        assertEquals(9001L, centre.getAreas().get(0).getId());
        // The start at 120.01E is about 1113 m from the centre (964 m east, 556 m south), which is
        // outside. At 556 m south the circle spans about 831 m on each side, so the line enters
        // within its first 0.0014° of a 0.1° run.
        CheckResult nearEnd = manager.checkLine(Arrays.asList(new LatLng(29.995, 120.01), new LatLng(29.995, 119.91)), 2000.0);
        assertFalse("line crossing near its end", nearEnd.getSafe());
        assertEquals(9001L, nearEnd.getAreas().get(0).getId());
    }

    @Test
    public void whitelistedZonePasses() throws Exception {
        // the signed-in pilot's guid is the whitelist id, as the home screen's observer sets it
        SignedIn.open();
        // SignedIn.open() signs a user in, and AccountManager then holds that user's guid.
        String pilot = AccountManager.Companion.getInstance().getUser().getGuid();
        assertTrue(pilot != null && !pilot.isEmpty());
        manager.setWhitelistAccessId(pilot);
        run(manager.getAreaDownloader(manager.getVersion()));
        JsonObject white = new JsonObject();
        white.addProperty("nid", 9001);
        white.addProperty("mguid", pilot);
        // The whitelist window runs from an hour before to an hour after NOW, in seconds.
        white.addProperty("start_date", NOW - 3600);
        white.addProperty("end_date", NOW + 3600);
        CloudStub.table(NoFlyEndpoints.WHITELIST).add(white);
        // Downloading for this pilot stores the one row, after which 9001 no longer refuses the
        // pilot's point.
        Object got = run(manager.getWhitelistDownloader(pilot));
        assertEquals(1, ((List<?>) got).size());
        assertEquals(1, manager.getWhitelist().size());
        assertTrue(manager.checkPoint(30.003, 120.0, 50000.0).getSafe());
        // the square is not on this pilot's whitelist
        assertFalse(manager.checkPoint(30.0, 120.03, 50000.0).getSafe());
    }

    @Test
    public void overlayDrawsTheZones() throws Exception {
        run(manager.getAreaDownloader(manager.getVersion()));
        OsmMapImpl map = new OsmMapImpl(activity);
        NewNoFlyAreaOverlay overlay = new NewNoFlyAreaOverlay(map);
        // Areas around the circle for pilot-7, who has no whitelist entry in this test.
        overlay.setAreas(manager.findAreas(30.0, 120.0, 50000.0, "pilot-7", true));
        MapView view = (MapView) map.getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.getController().setZoom(15.0);
        view.getController().setCenter(new GeoPoint(30.0, 120.0));
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        overlay.draw(new Canvas(bitmap), view, false);
        // inside the 1 km circle (about 240 px at zoom 15), away from its label: tinted red
        int pixel = bitmap.getPixel(200 - 150, 200);
        assertNotEquals(Color.WHITE, pixel);
        assertTrue(Color.red(pixel) > Color.blue(pixel));
        // The corner is about 280 px from the centre, outside the circle. The square lies about
        // 2.9 km east, off the view, so the corner stays white.
        assertEquals(Color.WHITE, bitmap.getPixel(2, 2));
    }

    @Test
    public void unreachableOrEmptyServerKeepsLocalZones() throws Exception {
        // The version of the bundled areas, which neither the failed nor the empty download may
        // change.
        long before = manager.getVersion();
        // Points the cloud host at a loopback address where the download fails, so run() returns
        // the error.
        com.ralranix.cloud.util.HostMapping.INSTANCE.point("http://127.0.0.1:9/");
        assertTrue(run(manager.getAreaDownloader(before)) instanceof Throwable);
        // The next download goes to the restarted CloudStub, whose emptied area table gives an
        // empty list.
        CloudStub.start();
        CloudStub.table(NoFlyEndpoints.AREAS).clear();
        assertTrue(((List<?>) run(manager.getAreaDownloader(before))).isEmpty());
        assertEquals(before, manager.getVersion());
        // The bundled areas are still in place and refuse this point.
        assertFalse(manager.checkPoint(40.0799, 116.6031, 50000.0).getSafe());
        // a check without a pilot id is refused with code 10301
        manager.setWhitelistAccessId("");
        try {
            manager.checkPoint(30.0, 120.0, 50000.0);
            // AssertionError is not a NoFlyException, so if no exception is thrown it escapes the
            // catch and fails the test.
            throw new AssertionError("expected 10301");
        } catch (NoFlyException e) {
            assertEquals(10301, e.getErrorCode());
        }
    }
}
