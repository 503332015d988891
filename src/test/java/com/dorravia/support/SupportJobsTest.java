/*
 * Robolectric tests that drive the support libraries the way the app does after start-up: unit
 * choice and formatting, projected and spherical geometry, speech, dialogs and their callbacks,
 * DSM tiles read and drawn, route altitude over terrain, the key-value store, device resources and
 * the mesh link description. Each test first calls StartScreen.open(), whose result hands over the
 * Application or the started activity. Work posted to the main thread runs only when
 * ShadowLooper.idleMainLooper() is called, so tests idle after each show or start before they look
 * at views or engines. Native graphics mode gives bitmaps real pixels, which the DSM image check
 * reads, and the static helpers listDialog, writeTile, routeOver and wayPoint are shared with
 * SupportRulesTest.
 */
package com.dorravia.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dorravia.support.design.dialog.ConfirmDialogFragment;
import com.dorravia.support.design.dialog.R;
import com.dorravia.support.design.dialog.DialogActionCallback;
import com.dorravia.support.design.dialog.DialogListFragment;
import com.dorravia.support.design.dialog.TextEditDialogFragment;
import com.dorravia.support.design.dialog.XDialogFragment;
import com.dorravia.support.design.dialog.adapter.DialogListAdapter;
import com.dorravia.support.design.dialog.adapter.DialogListContentFormatter;
import com.dorravia.support.geo.GeoMath;
import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.LatLng;
import com.dorravia.support.geo.SimpleProjection;
import com.dorravia.support.geo.UavProjection;
import com.dorravia.support.geo.util.SphericalUtil;
import com.dorravia.support.tts.TTSManager;
import com.dorravia.support.unit.AreaUnits;
import com.dorravia.support.unit.LengthUnits;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.geomatics.geosurvey.shell.StartScreen;
import com.ralranix.support.algorithm.route.AltitudeInterpolator;
import com.ralranix.support.algorithm.route.model.RouteConfig;
import com.ralranix.support.algorithm.route.model.WayPoint;
import com.ralranix.support.easystore.EasyStore;
import com.ralranix.support.gis.dsm.DSMTile;
import com.ralranix.support.gis.dsm.DsmTileManager;
import com.xa.xdk.common.LinkManager;
import com.xa.xdk.common.Res;
import com.xa.xdk.device.profile.DeviceUIProfiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The support libraries' jobs, each reached after the app's start as the app's code calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportJobsTest {

    @Test
    public void unitsFollowTheUsersChoice() {
        Application app = StartScreen.open().app;
        // Settings saves the chosen area unit and re-initialises the unit sets.
        AreaUnits.save(app, AreaUnits.ID.MU);
        // init reloads the unit sets, so the saved MU becomes the default only after this call.
        AreaUnits.init(app);
        assertEquals(AreaUnits.MU, AreaUnits.getDefault());
        // 10000 standard units print as 15 mu with no space, so one mu is 10000 / 15 ≈ 666.7 of
        // them.
        assertEquals("15mu", AreaUnits.getDefault().formatFromStandard(10000));
        assertEquals("ha", AreaUnits.HA.getSymbol());
        // 100 m is 328.084 ft, one foot being 0.3048 m.
        assertEquals(328.084, LengthUnits.M.convertTo(100, LengthUnits.FT), 0.001);
        // 15000 standard units are 1.5 ha: a hectare is 10000 of them, and a fractional result
        // keeps its decimal.
        assertEquals("1.5ha", AreaUnits.HA.formatFromStandard(15000));
    }

    @Test
    public void geoMathMeasuresOnLatLng() {
        StartScreen.open();
        LatLng a = new LatLng(30.0, 120.0);
        // A local plane centred on a, with x east and y north in metres, as the points below show.
        SimpleProjection pj = new SimpleProjection(a);
        ILatLng north = pj.Point2GeoPoint(0, 100);
        ILatLng east = pj.Point2GeoPoint(100, 0);
        ILatLng corner = pj.Point2GeoPoint(100, 100);
        assertEquals(100, GeoMath.getDistance(pj, a, north), 1e-6);
        // Sums the legs from a to north and from north to corner: 100 + 100.
        assertEquals(200, GeoMath.getDistances(Arrays.asList(a, north, corner)), 1e-6);
        // The four points make a 100 m square, so the area is 10000 square metres.
        assertEquals(10000, GeoMath.getAreaSize(pj, Arrays.asList(a, north, corner, east)), 1e-3);
        // The sphere and the flat projection differ slightly, hence the 0.5 m tolerance.
        assertEquals(100, SphericalUtil.computeDistanceBetween(a, north), 0.5);
        assertEquals(90, SphericalUtil.computeHeading(a, east), 0.01);
        // Heading 0 is north, so 100 m along it lands on the projected north point to within 1e-5
        // degrees.
        LatLng moved = SphericalUtil.computeOffset(a, 100, 0);
        assertEquals(north.getLatitude(), moved.getLatitude(), 1e-5);
        UavProjection uav = new UavProjection(a);
        // Geo to plane and back returns the corner to within 1e-9 degrees.
        ILatLng back = uav.Point2GeoPoint(uav.GeoPoint2Point(corner));
        assertEquals(corner.getLatitude(), back.getLatitude(), 1e-9);
        assertEquals(corner.getLongitude(), back.getLongitude(), 1e-9);
    }

    @Test
    public void ttsSpeaksThroughTextToSpeech() {
        Activity activity = StartScreen.open().activity();
        // Marks the default locale as available so the engine's language check passes.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        TTSManager.getDefault().start(activity);
        // Runs the work that start posted, so a TextToSpeech instance exists for the shadow to
        // return.
        ShadowLooper.idleMainLooper();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never finishes init by itself; calling its listener with SUCCESS makes
        // the manager ready to speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TTSManager.getDefault().setSpeechRate(1.9f);
        TTSManager.getDefault().speak("Take off");
        assertEquals("Take off", shadowOf(tts).getLastSpokenText());
        // QUEUE_FLUSH means a new phrase replaces whatever was still queued.
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
        TTSManager.getDefault().stop(activity);
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void dialogsReturnTheUsersChoice() {
        FragmentActivity activity = (FragmentActivity) StartScreen.open().activity();
        // One slot per dialog: 0 for confirm, 1 for text edit, 2 for the list.
        String[] got = new String[3];
        ConfirmDialogFragment confirm = new ConfirmDialogFragment();
        confirm.setMessage("Delete the task?");
        confirm.setCallback(new DialogActionCallback() {
            @Override
            public void onYes(XDialogFragment fragment) {
                got[0] = "yes";
            }
        });
        confirm.show(activity.getSupportFragmentManager());
        // Showing commits the fragment transaction on the main looper; idling creates the content
        // view that is looked up next.
        ShadowLooper.idleMainLooper();
        assertEquals("Delete the task?", ((android.widget.TextView) confirm.getContentView().findViewById(R.id.tv_message)).getText().toString());
        confirm.getContentView().findViewById(R.id.btn_ok).performClick();
        assertEquals("yes", got[0]);

        TextEditDialogFragment edit = new TextEditDialogFragment();
        edit.setContent("Field 1");
        edit.setCallback(new DialogActionCallback() {
            @Override
            public void onTextEditComplete(XDialogFragment fragment, String content) {
                got[1] = content;
            }
        });
        edit.show(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        ((EditText) edit.getView().findViewById(R.id.et_edit_dialog_content)).setText("  North field ");
        edit.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals("North field", got[1]);

        DialogListFragment list = listDialog(activity, got);
        ListView lv = list.getView().findViewById(R.id.lv_content);
        // Selects row 1 ("ft"); OK then reports that position through onSelect as the string "1".
        lv.performItemClick(null, 1, 1);
        list.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals("1", got[2]);
    }

    @Test
    public void backKeyClosesTheDialogAndKeepsTheScreen() {
        FragmentActivity activity = (FragmentActivity) StartScreen.open().activity();
        ConfirmDialogFragment confirm = new ConfirmDialogFragment();
        confirm.setMessage("Delete the task?");
        confirm.show(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = confirm.getDialog();
        // A down event and then an up event, as a real back press sends.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // Back acts on the dialog only: it is hidden and its fragment removed, while the activity
        // is not finishing.
        assertFalse(dialog.isShowing());
        assertFalse(confirm.isAdded());
        assertFalse(activity.isFinishing());
    }

    /** A single-choice list dialog of "m", "ft", "yd", shown; the picked position lands in got[2]. */
    static DialogListFragment listDialog(FragmentActivity activity, String[] got) {
        // The formatter subclass overrides nothing, so rows use its default formatting.
        DialogListAdapter<String> adapter = new DialogListAdapter<>(new DialogListContentFormatter<String>() {
        });
        adapter.setData(Arrays.asList("m", "ft", "yd"));
        DialogListFragment list = new DialogListFragment();
        // Single choice, so onSelect receives one position.
        list.setChoiceMode(DialogListFragment.ChoiceMode.SINGLE);
        list.setAdapter(adapter);
        list.setCallback(new DialogActionCallback() {
            @Override
            public void onSelect(XDialogFragment fragment, int selectPosition) {
                got[2] = String.valueOf(selectPosition);
            }
        });
        list.show(activity.getSupportFragmentManager());
        // Idling before returning lets callers use getView() at once.
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void dsmTileIsReadAndRendered() throws Exception {
        Application app = StartScreen.open().app;
        // Tiles are stored under a dsm folder in the app's files directory.
        DsmTileManager manager = new DsmTileManager(new File(app.getFilesDir(), "dsm").getPath());
        // The tile that holds 30N 120E at zoom 15; its x and y name the data and image files.
        DSMTile tile = manager.getTile(30.0, 120.0, 15);
        // A flat 15 m tile is written where the manager looks for it, so any point inside it reads
        // 15.
        writeTile(manager.getTileFile(tile.getX(), tile.getY(), 15).getDataFile(), 15f);
        assertEquals(15f, manager.getAltitude(30.0, 120.0, 15), 0f);
        // Builds the PNG image from the data file through the filter; SupportRulesTest shows that
        // a false result leaves no image.
        assertTrue(manager.rebuildImage(tile, new com.ralranix.support.gis.dsm.filter.SimpleDsmImageFilter()));
        byte[] png = Files.readAllBytes(manager.getTileFile(tile.getX(), tile.getY(), 15).getImageFile().toPath());
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The image is 256 pixels wide, the same as the 256 samples in a data row.
        assertEquals(256, image.getWidth());
        int pixel = image.getPixel(10, 10);
        // height 15 of 0..30: halfway from green to red, alpha 127
        assertEquals(127, Color.alpha(pixel));
        assertTrue(Color.red(pixel) > 100 && Color.green(pixel) > 100);
    }

    /** A DSM data file: 256-byte header, then 256 x 256 little-endian floats. */
    static void writeTile(File file, float height) throws Exception {
        // 256 + 65536 x 4 = 262400 bytes, with the header left as allocated.
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(256 + 256 * 256 * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        buf.position(256);
        while (buf.hasRemaining()) buf.putFloat(height);
        // The tile's folder may not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), buf.array());
    }

    @Test
    public void routeAltitudeFollowsTheTerrain() {
        StartScreen.open();
        // A single terrain height of 55 m fills the map, 5 m above the 50 m reference.
        AltitudeInterpolator interpolator = routeOver(new float[]{55f}, 10);
        assertTrue(interpolator.getErrorString(), interpolator.calWaypointInterpolation());
        // 59 m at a 5 m interval: 12 steps, 13 samples 5 m above the reference
        assertEquals(13, interpolator.getWaypointInterpolationInfo().getInterpolationNumber());
        // Way point 0 maps to sample 0 and way point 1 maps to sample 12, the last one.
        assertArrayEquals(new char[]{0, 12}, interpolator.getWaypointToInterpolationTable());
        // Heights are in tenths of a metre: 55 − 50 = 5 m above the reference reads as 50.
        for (int i = 0; i < 13; i++) assertEquals(50, interpolator.getInterpolationHeightTable().get(i).getHeight());
        // Samples are spread evenly, 59 / 12 ≈ 4.92 m apart and stored as 49 tenths, rather than
        // every 5 m.
        assertEquals(49, interpolator.getInterpolationHeightTable().get(1).getDistance());
    }

    /**
     * As the route builder does: a 100 m square DSM map (10 m pixels) whose north-west corner is
     * 30N 120E, reference altitude 50 m, and two way points 20 m south, 20 m and 79 m east.
     * One height fills the map, or two: west half and east half.
     */
    static AltitudeInterpolator routeOver(float[] heights, int cols) {
        AltitudeInterpolator interpolator = new AltitudeInterpolator();
        interpolator.init(true);
        interpolator.setMaxClimbSpeed(1.5);
        interpolator.setInterpolationInterval(5.0);
        // The corner's latitude and longitude are given as degrees x 1e7.
        interpolator.setGeometry(300000000, 1200000000, 50.0, 100.0, 100.0, 10.0);
        SimpleProjection pj = new SimpleProjection(30.0, 120.0);
        // Negative y is south: both points lie 20 m south of the corner, 59 m apart from west to
        // east.
        List<WayPoint> wps = Arrays.asList(wayPoint(pj.Point2GeoPoint(20, -20)), wayPoint(pj.Point2GeoPoint(79, -20)));
        RouteConfig config = new RouteConfig();
        config.setWaypointNumber(2);
        // setWaypointInfo needs setGeometry to run first, as SupportRulesTest shows.
        assertTrue(interpolator.getErrorString(), interpolator.setWaypointInfo(config, wps));
        float[] map = new float[100];
        // With 10 values per row, i % 10 is the column: columns 0-4 take heights[0] and columns
        // 5-9 take heights[1].
        for (int i = 0; i < 100; i++) map[i] = heights.length == 1 || i % 10 < 5 ? heights[0] : heights[1];
        assertTrue(interpolator.setMapInfo(map, 10, cols));
        return interpolator;
    }

    static WayPoint wayPoint(ILatLng p) {
        WayPoint wp = new WayPoint();
        wp.setLatitude(p.getLatitude());
        wp.setLongitude(p.getLongitude());
        wp.setSpeed(5.0);
        return wp;
    }

    @Test
    public void easyStoreAndXdkServeTheApp() throws Exception {
        Application app = StartScreen.open().app;
        EasyStore.get(app, "XSTATION").put("rtcm_host", "10.0.0.7");
        File file = new File(app.getDataDir(), "shared_prefs/XSTATION.xml");
        // The value reaches shared_prefs/XSTATION.xml only after the store's write has run, so the
        // loop polls for up to 3 s and runs main-looper work every 20 ms.
        long end = System.currentTimeMillis() + 3000;
        while (!(file.exists() && new String(Files.readAllBytes(file.toPath())).contains("10.0.0.7"))
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("10.0.0.7"));
        assertEquals("10.0.0.7", EasyStore.get(app, "XSTATION").getString("rtcm_host", ""));

        assertEquals(app, Res.INSTANCE.getApp());
        // Res resolves strings through the same app, so its result matches the app's own
        // getString.
        String rtk = app.getString(com.xa.xdk.R.string.xdk_device_type_rtk);
        assertEquals(rtk, Res.INSTANCE.getString(com.xa.xdk.R.string.xdk_device_type_rtk));
        // Profile 8 is named with the same RTK device-type string.
        assertEquals(rtk, DeviceUIProfiles.INSTANCE.getProfiles().get(8).getModelName());

        // The link description follows the signed-in user's id: 31 gives mesh channel 2, and 32
        // gives channel 3.
        AccountManager.Companion.getInstance().getUser().setId(31);
        LinkManager.Description link = LinkManager.getInstance().getDescription();
        assertEquals(2, link.getMeshChannel());
        assertTrue(link.getMeshAddress().startsWith("10."));
        assertEquals(8, link.getMeshId().length());
        AccountManager.Companion.getInstance().getUser().setId(32);
        assertEquals(3, LinkManager.getInstance().getDescription().getMeshChannel());
        // The description taken earlier keeps its mesh id, and a new one built for id 32 has a
        // different id.
        assertFalse(link.getMeshId().equals(LinkManager.getInstance().getDescription().getMeshId()));
        // Puts the id back to -1 so the user set here does not carry into later code that uses the
        // account singleton.
        AccountManager.Companion.getInstance().getUser().setId(-1);
    }

    /** The length set the unit pickers list: a metre is a hundred centimetres, each named as itself. */
    @Test
    public void lengthSetCountsCentimetresInMetres() {
        Application app = StartScreen.open().app;
        com.dorravia.support.unit.base.LengthUnits units = com.dorravia.support.unit.base.LengthUnits.INSTANCE;
        assertEquals(150, units.getM().convertTo(1.5, units.getCM()), 1e-9);
        // The symbols come from string resources, so they follow the app's resource locale.
        assertEquals(app.getString(R.string.unit_length_cm), units.getCM().getSymbol());
        assertEquals(app.getString(R.string.unit_length_m), units.getM().getSymbol());
    }

    /** The app's OK dialog shows the OK text it is given; a dialog built on a view shows it again when shown again. */
    @Test
    public void baseDialogsShowWhatTheyAreGiven() {
        FragmentActivity activity = (FragmentActivity) StartScreen.open().activity();
        // The setters chain, and show returns the dialog so its view can be read.
        com.ralranix.agri.base.widget.dialog.OKDialog ok = new com.ralranix.agri.base.widget.dialog.OKDialog()
                .setMessage("Saved").setOkText("Close").show(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        assertEquals("Close", ((android.widget.TextView) ok.requireView().findViewById(R.id.btn_ok)).getText().toString());
        com.ralranix.agri.base.widget.dialog.BaseDialog dialog = new com.ralranix.agri.base.widget.dialog.BaseDialog();
        android.widget.TextView content = new android.widget.TextView(activity);
        dialog.setContentView(content);
        // The same content view is shown twice, so the second show must attach it to the new
        // dialog view.
        for (int i = 0; i < 2; i++) {
            dialog.show(activity.getSupportFragmentManager(), "content");
            ShadowLooper.idleMainLooper();
            assertTrue(dialog.getDialog().isShowing());
            // On each showing, content's parent is the dialog's root view.
            assertEquals(dialog.requireView(), content.getParent());
            dialog.dismiss();
            // Dismissing and then idling removes the fragment before the next show, which uses the
            // same tag.
            ShadowLooper.idleMainLooper();
        }
    }
}
