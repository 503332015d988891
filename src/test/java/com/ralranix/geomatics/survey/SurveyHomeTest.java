/*
 * Robolectric tests of the home screen reached after sign-in. Each map test gets a signed-in
 * MainActivity from signedInHome, which grants permissions, points ARouter at this test's
 * Application and waits for the home container's fragment. The test then closes the new user's
 * guide with back, waits until the map has a size, and drives the map through its buttons.
 * drawnTexts renders the visible overlays onto a Canvas that records text instead of drawing it.
 * tapCentre calls drawnTexts first, so the overlays have drawn once before the touch. The last
 * test navigates to the route with an empty token and expects a hand-off to SplashActivity.
 */
package com.ralranix.geomatics.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.auth.ui.SplashActivity;
import com.ralranix.agri.map.core.overlay.IMapOverlay;
import com.ralranix.geomatics.geosurvey.shell.SignedIn;
import com.ralranix.geomatics.geosurvey.shell.StartScreen;
import com.ralranix.geomatics.survey.component.task.MissionHost;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import loopback.cloud.CloudStub;
import loopback.cloud.ElevationEndpoints;
import loopback.cloud.ImageEndpoints;
import loopback.cloud.MissionEndpoints;

/** The home route "/geosurvey/home2" (the app's homeNav after sign-in). */
@RunWith(RobolectricTestRunner.class)
public class SurveyHomeTest {

    /**
     * Granting these five permissions on the shadow Application makes the home's permission checks
     * pass, so it does not stop on a runtime request.
     */
    static void grantHomePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** ARouter keeps the first Application it was initialised with (a static) across Robolectric tests; point it at this test's. */
    static void arouterOnThisApp() {
        try {
            // mContext is static, so f.set takes null as its target. A failed lookup or set is
            // rethrown as IllegalStateException, which fails the test at setup.
            java.lang.reflect.Field f = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            f.setAccessible(true);
            f.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in through the login screen; the app then opens its home route. */
    static MainActivity signedInHome() {
        // Permissions and the ARouter context are set before SignedIn.open, so the screens opened
        // after sign-in already see them.
        grantHomePermissions();
        arouterOnThisApp();
        SignedIn signedIn = SignedIn.open();
        Activity home = signedIn.activity();
        // The failure message names the activity that opened instead.
        assertTrue("home is " + home, home instanceof MainActivity);
        MainActivity main = (MainActivity) home;
        // The result of waitUntil is not checked here. Callers assert on homeFragment, which
        // returns null if the container is still empty.
        SignedIn.waitUntil(5000, () -> main.getSupportFragmentManager().findFragmentById(R.id.fl_main_root) != null);
        return main;
    }

    /** The HomeFragment in the home's container (a new user's HomeGuideFragment is started over it). */
    static HomeFragment homeFragment(MainActivity main) {
        // Both the type and the container id must match, so other HomeFragment instances and other
        // fragments are skipped. Null means none was found.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.getId() == R.id.fl_main_root) return (HomeFragment) f;
        }
        return null;
    }

    /** The home map; its map tool's HD layer draws the image service's tiles of the user's tasks (each 200), the result's colour over the user's task. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signInLandsOnTheHomeMap() {
        MainActivity home = signedInHome();
        assertNotNull(homeFragment(home));
        assertNotNull(home.getMap());
        // A non-null parent shows the map view is attached to the layout, not only created.
        assertNotNull(home.getMap().getView().getParent());

        // The task's _user and the private tile path below both use this guid.
        String user = AccountManager.Companion.getInstance().getUser().getGuid();
        JsonObject task = new JsonObject();
        task.addProperty("uuid", "task-home");
        task.addProperty("_user", user);
        // This WKT polygon spans longitude 113.3 to 113.31 and latitude 23.1 to 23.11. The centre
        // set later, (23.105, 113.305), is its middle.
        task.addProperty("extent", "POLYGON((113.3 23.1, 113.31 23.1, 113.31 23.11, 113.3 23.11, 113.3 23.1))");
        CloudStub.table(MissionEndpoints.TASKS).add(task);
        MapView map = (MapView) home.getMap().getView();
        home.onBackPressed();   // the new user's guide closes: the home map shows
        // The map has zero width and height until layout. Drawing and pixel checks need a real
        // size.
        assertTrue(SignedIn.waitUntil(5000, () -> map.getWidth() > 0 && map.getHeight() > 0));
        homeFragment(home).requireView().findViewById(R.id.btn_layer).performClick();
        assertTrue(SignedIn.waitUntil(5000, () -> homeFragment(home).getChildFragmentManager().findFragmentByTag("MAP_DIALOG") != null));
        // The layer dialog is looked up by the tag MAP_DIALOG in HomeFragment's child manager;
        // rb_hd selects the HD layer.
        homeFragment(home).getChildFragmentManager().findFragmentByTag("MAP_DIALOG").requireView().findViewById(R.id.rb_hd).performClick();
        Overlay hd = (Overlay) home.getMap().getOverlayManager().getTileOverlay("HD_TILES_OVERLAY");
        // At zoom 16, centred on the task, the visible tiles cover the task polygon.
        map.getController().setZoom(16.0);
        map.getController().setCenter(new GeoPoint(23.105, 113.305));
        String tiles = "/data/hmapV2/private/" + user + "/";
        // Tile requests and drawing run asynchronously, so this polls for up to 15 s. It passes
        // only when three things hold: the pixel at the centre has ImageEndpoints.HD's colour, at
        // least one call went under this user's private tile path, and every such call returned
        // 200 with no signature query key.
        assertTrue(SignedIn.waitUntil(15000, () -> {
            List<CloudStub.Call> asked = CloudStub.calls().stream().filter(c -> c.path.startsWith(tiles)).collect(Collectors.toList());
            return MissionHost.drawnAt(map, hd, 23.105, 113.305) == ImageEndpoints.HD.getRGB()
                    && !asked.isEmpty() && asked.stream().allMatch(c -> c.status == 200 && !c.query.containsKey("signature"));
        }));
    }

    /**
     * The elevation button shows the crosshair layer; a tap on it asks the cloud stand-in for the
     * map centre's elevation, drawn there as "<elevation>m" (one label per tap); a second press hides
     * the layer and its labels.
     */
    @Test
    public void elevationLayerLabelsTheTappedCentres() {
        // The terrain table is cleared so that every elevation comes only from the surface defined
        // next.
        CloudStub.start();
        CloudStub.table(ElevationEndpoints.TERRAIN).clear();
        // Ground of 50 m at (23.1, 113.3), rising 1000 m per degree east and 500 m per degree north.
        ElevationEndpoints.terrain(113.3, 23.1, 113.4, 23.2, 50, 1000, 500);
        MainActivity home = signedInHome();
        android.view.View button = homeFragment(home).requireView().findViewById(R.id.btn_elevation);
        MapView map = (MapView) home.getMap().getView();
        home.onBackPressed();   // the new user's guide closes: the home map shows
        assertTrue(SignedIn.waitUntil(5000, () -> map.getWidth() > 0 && map.getHeight() > 0));
        button.performClick();
        map.getController().setZoom(18.0);
        map.getController().setCenter(new GeoPoint(23.15, 113.32));   // 50 + 20 + 25 = 95 m
        // Each tap follows a setCenter, so it lands on the crosshair at the new centre.
        tapCentre(home);
        assertTrue(SignedIn.waitUntil(5000, () -> drawnTexts(home).contains("95.0m")));
        map.getController().setCenter(new GeoPoint(23.11, 113.38));   // 50 + 80 + 5 = 135 m
        tapCentre(home);
        assertTrue(SignedIn.waitUntil(5000, () -> drawnTexts(home).contains("135.0m")));
        // The first label is still drawn after the second tap: labels add up rather than replace
        // each other.
        assertTrue(drawnTexts(home).contains("95.0m"));

        button.performClick();
        List<String> shown = drawnTexts(home);
        // drawnTexts skips hidden overlays, so with the layer hidden no label text is recorded.
        // The list is the failure message.
        assertTrue(shown.toString(), !shown.contains("95.0m") && !shown.contains("135.0m"));
    }

    /** The map's layers drawn as its render layer draws them (into its cache); the texts drawn. */
    private static List<String> drawnTexts(MainActivity home) {
        MapView map = (MapView) home.getMap().getView();
        List<String> texts = new ArrayList<>();
        // createBitmap rejects a zero width or height, so this needs a laid-out map. Only drawText
        // is overridden; every other draw call still goes to the bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        // Overlays are visited in the manager's order. Invisible layers and layers that are not
        // osmdroid Overlays are skipped. shadow=false draws the normal pass.
        for (IMapOverlay layer : home.getMap().getOverlayManager().overlays()) {
            if (layer.isVisible() && layer instanceof Overlay) ((Overlay) layer).draw(canvas, map, false);
        }
        return texts;
    }

    /** A finger taps the middle of the map (the crosshair), after the map has been drawn there. */
    private static void tapCentre(MainActivity home) {
        MapView map = (MapView) home.getMap().getView();
        // The return value is discarded; the call only makes the overlays draw once before the
        // touch.
        drawnTexts(home);
        long t = SystemClock.uptimeMillis();
        // Both events share one down time and sit 50 ms apart, which makes a short tap. Half the
        // width and height is the map's centre.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
    }

    /**
     * With an empty token, the home route starts MainActivity, which starts SplashActivity and
     * finishes itself.
     */
    @Test
    public void homeRouteWithoutTokenGoesToSplash() {
        // StartScreen gives an Application without signing in.
        StartScreen screen = StartScreen.open();
        Application app = screen.app;
        arouterOnThisApp();
        // An empty access token is the signed-out state this test checks.
        AccountManager.Companion.getInstance().getUser().setAccessToken("");
        // The navigation starts MainActivity through the Application, so it is read from the
        // Application's queue.
        ARouter.getInstance().build("/geosurvey/home2").navigation();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the route starts an activity", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, giving the activity the chance to check the token
        // and redirect.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The redirect may be recorded on the Application's queue or on the activity's, so both
        // are checked.
        if (next == null) next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
