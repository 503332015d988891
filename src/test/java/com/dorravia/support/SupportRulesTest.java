/*
 * Robolectric tests of the rules and refusals beneath the support jobs: unknown or null units,
 * geometry with too few points or no projection, speech before it is ready or in an unsupported
 * language, list dialog selection and cancel, missing or short DSM tiles, rejected routes and the
 * climb limit, sticky events, and an icon text view built in code. Several tests reuse
 * SupportJobsTest's helpers, so the list dialog, way points and terrain route here are the same
 * ones used there.
 */
package com.dorravia.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dorravia.support.design.dialog.DialogListFragment;
import com.dorravia.support.design.dialog.R;
import com.dorravia.support.geo.GeoMath;
import com.dorravia.support.geo.LatLng;
import com.dorravia.support.geo.SimpleProjection;
import com.dorravia.support.tts.GoogleTTS;
import com.dorravia.support.tts.ITTS;
import com.dorravia.support.unit.AreaUnits;
import com.dorravia.support.unit.UnitNotExistException;
import com.ralranix.agri.base.SimpleIconTextView;
import com.ralranix.geomatics.geosurvey.shell.StartScreen;
import com.ralranix.geomatics.utils.Bus;
import com.ralranix.support.algorithm.route.AltitudeInterpolator;
import com.ralranix.support.algorithm.route.model.RouteConfig;
import com.ralranix.support.gis.dsm.DSMTile;
import com.ralranix.support.gis.dsm.DsmTileManager;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** The rules and error paths the support jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportRulesTest {

    @Test
    public void unitsRefuseUnknownIdsAndKeepTheSavedChoice() {
        Application app = StartScreen.open().app;
        // An id that names no unit throws instead of returning a value.
        assertThrows(UnitNotExistException.class, () -> AreaUnits.get("furlong2"));
        assertThrows(IllegalArgumentException.class, () -> AreaUnits.setDefault((String) null));
        // a saved choice wins over the locale's default (hectares in English)
        AreaUnits.save(app, AreaUnits.ID.ACRE);
        AreaUnits.init(app);
        assertEquals(AreaUnits.ACRE, AreaUnits.getDefault());
        AreaUnits.save(app, AreaUnits.ID.HA);
        AreaUnits.init(app);
        assertEquals(AreaUnits.HA, AreaUnits.getDefault());
    }

    @Test
    public void geoMathNeedsEnoughPointsAndAProjection() {
        StartScreen.open();
        LatLng a = new LatLng(30.0, 120.0);
        SimpleProjection pj = new SimpleProjection(a);
        // Two points enclose no area, so the result is 0.
        assertEquals(0, GeoMath.getAreaSize(pj, Arrays.asList(a, new LatLng(30.001, 120.0))), 0);
        // A single point has no leg to measure.
        assertEquals(0, GeoMath.getDistances(Collections.singletonList(a)), 0);
        // With no projection, getDistance throws a NullPointerException.
        assertThrows(NullPointerException.class, () -> GeoMath.getDistance(null, a, a));
    }

    @Test
    public void ttsDropsSpeechUntilReadyAndForUnsupportedLanguages() {
        Activity activity = StartScreen.open().activity();
        // Korean is not registered as available here, unlike the default locale in
        // SupportJobsTest, so init reports the language as unsupported.
        GoogleTTS tts = new GoogleTTS(Locale.KOREAN);
        int[] status = {0};
        tts.setOnTTSStatusListener((t, s) -> status[0] = s);
        tts.speak("too early");
        tts.start(activity);
        ShadowLooper.idleMainLooper();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(ITTS.STATUS_LANG_NOT_SUPPORTED, status[0]);
        tts.speak("unsupported");
        // Null: neither the phrase spoken before start nor the one spoken after the language
        // refusal reached the engine.
        assertNull(shadowOf(engine).getLastSpokenText());
        // A later init failure reaches the listener as STATUS_INIT_FAIL.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals(ITTS.STATUS_INIT_FAIL, status[0]);
    }

    @Test
    public void listDialogOkWaitsForASelectionAndCancelDismisses() {
        FragmentActivity activity = (FragmentActivity) StartScreen.open().activity();
        String[] got = new String[3];
        DialogListFragment list = SupportJobsTest.listDialog(activity, got);
        ListView lv = list.getView().findViewById(R.id.lv_content);
        // OK starts disabled and is enabled only while a row is selected.
        assertFalse(list.getView().findViewById(R.id.btn_ok).isEnabled());
        lv.performItemClick(null, 2, 2);
        assertTrue(list.getView().findViewById(R.id.btn_ok).isEnabled());
        // tapping the selected row again clears the selection
        lv.performItemClick(null, 2, 2);
        assertFalse(list.getView().findViewById(R.id.btn_ok).isEnabled());
        // -1 is the adapter's position when no row is selected.
        assertEquals(-1, list.getAdapter().getSelectPosition());
        list.getView().findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(list.isAdded());
        // Cancel dismisses the dialog without calling onSelect, so the slot stays null.
        assertNull(got[2]);
    }

    @Test
    public void dsmMissingOrShortTilesAreNotRead() throws Exception {
        Application app = StartScreen.open().app;
        DsmTileManager manager = new DsmTileManager(new File(app.getFilesDir(), "dsm-rules").getPath());
        // With no data file yet, the altitude is NaN, not 0.
        assertTrue(Float.isNaN(manager.getAltitude(31.0, 121.0, 15)));
        DSMTile tile = manager.getTile(31.0, 121.0, 15);
        File data = manager.getTileFile(tile.getX(), tile.getY(), 15).getDataFile();
        data.getParentFile().mkdirs();
        // 1000 bytes is far short of the 262400 bytes that writeTile writes for a full tile.
        Files.write(data.toPath(), new byte[1000]);
        assertFalse(manager.rebuildImage(tile, new com.ralranix.support.gis.dsm.filter.SimpleDsmImageFilter()));
        // The failed rebuild leaves no image file behind.
        assertFalse(manager.getTileFile(tile.getX(), tile.getY(), 15).getImageFile().exists());
    }

    @Test
    public void routeAltitudeRefusesBadRoutesAndLimitsTheClimb() {
        StartScreen.open();
        AltitudeInterpolator interpolator = new AltitudeInterpolator();
        interpolator.init(true);
        RouteConfig config = new RouteConfig();
        config.setWaypointNumber(1);
        assertFalse(interpolator.setWaypointInfo(config, Collections.singletonList(SupportJobsTest.wayPoint(new LatLng(30, 120)))));
        // setGeometry has to come first; until then setWaypointInfo refuses and gives the reason.
        assertEquals("geometry is not set", interpolator.getErrorString());
        interpolator.setGeometry(300000000, 1200000000, 50.0, 100.0, 100.0, 10.0);
        // north of the map's north-west corner
        assertFalse(interpolator.setWaypointInfo(config, Collections.singletonList(SupportJobsTest.wayPoint(new LatLng(30.001, 120.0005)))));
        assertTrue(interpolator.getErrorString().contains("outside"));
        config.setWaypointNumber(3);
        // The point lies inside the map; the config now counts 3 way points against a list of one.
        assertFalse(interpolator.setWaypointInfo(config, Collections.singletonList(SupportJobsTest.wayPoint(new LatLng(29.9998, 120.0005)))));

        // a 20 m rise halfway: samples before it are raised so the climb stays within 1.5 m per 5 m step
        AltitudeInterpolator climb = SupportJobsTest.routeOver(new float[]{50f, 70f}, 10);
        assertTrue(climb.calWaypointInterpolation());
        int n = climb.getInterpolationHeightTable().size();
        // West half at 50 m, east half at 70 m: the end sits 70 − 50 = 20 m above the reference,
        // which is 200 in tenths.
        assertEquals(200, climb.getInterpolationHeightTable().get(n - 1).getHeight());
        // The start lies over the 50 m half, 0 above the reference, yet it is raised ahead of the
        // rise.
        assertTrue(climb.getInterpolationHeightTable().get(0).getHeight() > 0);
        for (int i = 1; i < n; i++) {
            int rise = climb.getInterpolationHeightTable().get(i).getHeight() - climb.getInterpolationHeightTable().get(i - 1).getHeight();
            // 1.5 m per step is 15 tenths, and the check allows one tenth more.
            assertTrue("step " + i + " rises " + rise, rise <= 16);
        }
    }

    public static class StickyNote {
    }

    public static class LateSubscriber {
        StickyNote got;

        /**
         * sticky = true: registering delivers the latest StickyNote that was already posted.
         */
        @Subscribe(sticky = true)
        public void on(StickyNote note) {
            got = note;
        }
    }

    /** A sticky event posted before anyone listens reaches the subscriber that registers later. */
    @Test
    public void stickyEventWaitsForALaterSubscriber() {
        StickyNote note = new StickyNote();
        Bus.INSTANCE.postSticky(note);
        LateSubscriber late = new LateSubscriber();
        // Delivery happens inside register, so got is already set when register returns.
        Bus.INSTANCE.register(late);
        try {
            assertTrue(late.got == note);
        } finally {
            // Unregisters and clears sticky events so this note reaches no subscriber in a later
            // test.
            Bus.INSTANCE.unregister(late);
            Bus.INSTANCE.removeAllStickyEvents();
        }
    }

    /** An icon text view built in code shows the text and icon set on it before it has a parent. */
    @Test
    public void iconTextViewShowsWhatIsSetBeforeItIsAttached() {
        Activity activity = StartScreen.open().activity();
        // Built in code, with no parent and no layout params from XML.
        SimpleIconTextView view = new SimpleIconTextView(activity);
        view.setText("Stop");
        view.setIcon(android.R.drawable.ic_secure);
        assertEquals("Stop", ((TextView) view.findViewById(com.xa.xdk.R.id.tv_text)).getText().toString());
        // Setting an icon makes the icon view visible.
        assertEquals(View.VISIBLE, view.findViewById(com.xa.xdk.R.id.iv_icon).getVisibility());
    }
}
