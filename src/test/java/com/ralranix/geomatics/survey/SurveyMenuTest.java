/*
 * Drives the signed-in home's slide-out drawer under Robolectric and checks where each entry
 * leads: settings rows (area unit, quit, map cache, no-fly whitelist, team, About), the help list,
 * and the device screens. Each test gets its home from home(), which also stores it in
 * DroneHome.home, and tearDown calls DroneHome.close after each test. Shared helpers find a view
 * by its exact visible text and click its nearest clickable ancestor, and next() takes the
 * activity an action started and builds it. onTheRcWifi and onMesh repoint the local Wi-Fi session
 * at the loopback mesh peer before the pairing test searches for devices.
 */
package com.ralranix.geomatics.survey;

import static com.ralranix.geomatics.geosurvey.shell.SignedIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorravia.support.unit.AreaUnits;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.auth.ui.LoginV2Activity;
import com.ralranix.agri.base.widget.dialog.YesNoDialog;
import com.ralranix.agri.operation.session.session.WiFiSession;
import com.ralranix.geomatics.survey.component.device.AddDeviceDiscoveryDialog;
import com.ralranix.geomatics.survey.component.device.DeviceActivity;
import com.ralranix.geomatics.survey.component.device.UavDeviceSheetDialog;
import com.ralranix.guideandhelper.exceptionhelper.ui.activity.ExceptionHelperActivity;
import com.ralranix.geomatics.survey.component.settings.HelpActivity;
import com.ralranix.geomatics.survey.component.settings.HelpWebActivity;
import com.ralranix.geomatics.survey.component.settings.SettingsFragment;
import com.ralranix.geomatics.utils.sp.SettingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home's drawer: settings (units, quit), help, devices. */
@RunWith(RobolectricTestRunner.class)
public class SurveyMenuTest {

    @After
    public void tearDown() {
        // JUnit runs this after each test, pass or fail, so DroneHome is closed even when an
        // assertion threw.
        DroneHome.close();
    }

    static MainActivity home() {
        // Stores the new signed-in home in DroneHome.home and returns it in one expression; tests
        // call this before drawer or any DroneHome.waitFor.
        return DroneHome.home = SurveyHomeTest.signedInHome();
    }

    static void drawer(int button) {
        // Waits for the drawer fragment, then clicks the button with the given id in its view;
        // requireView throws if the fragment has no view yet.
        DroneHome.waitFor(SlidingMenuFragment.class).requireView().findViewById(button).performClick();
    }

    /** Clicks the clickable view holding a text view with this text. */
    static void clickText(View root, String text) {
        // The search is depth-first in child order, so when several views show the same text the
        // first one found is the one clicked.
        View v = findText(root, text);
        assertNotNull("'" + text + "' shown", v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static View findText(View v, String text) {
        // contentEquals matches the whole text exactly, styled text included, so a substring or
        // extra whitespace does not match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            // Children are searched in index order; null is returned when nothing under v matches.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array lets the polling lambda hand the captured intent back out.
        Intent[] next = new Intent[1];
        // The activity's shadow is polled first, then the application's, since a start may go
        // through either context; each poll takes the intent off that queue, so an earlier unread
        // start would be the one returned and fail the class check.
        waitUntil(3000, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("an activity was started", next[0]);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // setup drives the new activity through create, start and resume, so its views exist when
        // it is returned.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Settings from the drawer; the area unit picked is kept and the home restarts with it. */
    @Test
    public void settingsAreaUnitIsKept() {
        MainActivity home = home();
        drawer(R.id.btn_app_setting);
        View settings = DroneHome.waitFor(SettingsFragment.class).requireView();
        clickText(settings, home.getString(R.string.settings_area_unit_title));
        // The unit choice is the newest dialog; its decor view is searched for the hectare unit's
        // display name.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AreaUnits.HA.getName());
        // The pick is read back through AreaUnits.getDefault, the stored default, not from the
        // dialog.
        assertEquals(AreaUnits.ID.HA, AreaUnits.getDefault().getId());
        // Read without waiting, so the restart must have been started during the click itself.
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK must be set, so the restarted home replaces the old task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Quit asks first, then signs out and opens the login route. */
    @Test
    public void settingsQuitSignsOut() {
        MainActivity home = home();
        drawer(R.id.btn_app_setting);
        View settings = DroneHome.waitFor(SettingsFragment.class).requireView();
        clickText(settings, home.getString(R.string.settings_quit_title));
        // The confirmation is a YesNoDialog fragment; nothing is signed out until its yes button
        // is clicked.
        DroneHome.waitFor(YesNoDialog.class).requireView().findViewById(R.id.btn_yes).performClick();
        assertTrue(home.isFinishing());
        // After sign-out the access token is the empty string, not null.
        assertEquals("", AccountManager.Companion.getInstance().getUser().getAccessToken());
        next(home, LoginV2Activity.class);
    }

    /** Cache clear empties the map's tile cache; no-fly (its whitelist), team and About open; the emulator switch is a debug-build row (config_debug). */
    @Test
    public void settingsCacheNoFlyTeamAbout() {
        MainActivity home = home();
        // One tile at zoom 3, x 1, y 1 is put in the map view's tile cache, so its removal can be
        // seen.
        org.osmdroid.tileprovider.MapTileProviderBase tiles = ((org.osmdroid.views.MapView) home.getMap().getView()).getTileProvider();
        long tile = org.osmdroid.util.MapTileIndex.getTileIndex(3, 1, 1);
        tiles.getTileCache().putTile(tile, new android.graphics.drawable.ColorDrawable());
        drawer(R.id.btn_app_setting);
        View settings = DroneHome.waitFor(SettingsFragment.class).requireView();
        // This row is absent in this build configuration, so findText returns null.
        assertEquals(null, findText(settings, "APP模拟器"));
        clickText(settings, home.getString(R.string.settings_remove_map_catch_title));
        // Clearing may finish on another thread, hence polling up to 5 seconds for the tile to be
        // gone.
        assertTrue(waitUntil(5000, () -> tiles.getTileCache().getMapTile(tile) == null));
        // the no-fly manager's whitelist update lists the pilot's two whitelisted zones, each a row shorter than the list
        for (long zone : new long[]{990001, 990002}) {
            com.google.gson.JsonObject white = new com.google.gson.JsonObject();
            white.addProperty("nid", zone);
            white.addProperty("mguid", AccountManager.Companion.getInstance().getUser().getGuid());
            white.addProperty("start_date", 1700000000L);
            white.addProperty("end_date", 1900000000L);
            // Each row carries the signed-in user's guid and goes into the cloud's whitelist table
            // before the refresh is asked for.
            loopback.cloud.CloudStub.table(loopback.cloud.NoFlyEndpoints.WHITELIST).add(white);
        }
        clickText(settings, home.getString(R.string.settings_no_fly_title));
        View noFly = DroneHome.waitFor(com.ralranix.geomatics.survey.component.settings.NoFlyManagerFragmentV2.class).requireView();
        noFly.findViewById(R.id.btn_update_white).performClick();
        RecyclerView whitelist = noFly.findViewById(R.id.rv_white);
        // Waits until SurveyDroneTest.rowsOfTheirOwnHeight accepts the list for 2 rows and the
        // list's texts contain both zone ids.
        assertTrue(waitUntil(5000, () -> SurveyDroneTest.rowsOfTheirOwnHeight(whitelist, 2)
                && com.ralranix.geomatics.survey.component.task.MissionHost.texts(whitelist).containsAll(java.util.Arrays.asList("990001", "990002"))));
        // Team and About are clicked in the settings view captured before the no-fly screen was
        // opened.
        clickText(settings, home.getString(R.string.settings_switch_team_title));
        DroneHome.waitFor(com.ralranix.agri.auth.ui.TeamManageDialogFragment.class);
        clickText(settings, home.getString(R.string.settings_about_title));
        DroneHome.waitFor(com.ralranix.geomatics.survey.component.settings.AboutDialogFragment.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Help (listed for Chinese) opens the tutorial page and the exception helper. */
    @Test
    @Config(qualifiers = "zh")
    public void helpOpensTutorialAndExceptionHelper() {
        MainActivity home = home();
        drawer(R.id.btn_app_help);
        HelpActivity help = next(home, HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.rv_list);
        // In the zh configuration the help list must hold exactly two entries before its rows are
        // clicked.
        assertTrue(waitUntil(3000, () -> list.getAdapter().getItemCount() == 2));
        java.util.Set<String> opened = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            int row = i;
            // Scrolls first so the row gets a view holder; a row with no holder could not be
            // clicked.
            list.scrollToPosition(row);
            assertTrue(waitUntil(3000, () -> list.findViewHolderForAdapterPosition(row) != null));
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            // Class names go into a set, so row order does not matter, but two rows opening the
            // same screen would fail the comparison below.
            opened.add(shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(HelpWebActivity.class.getName(),
                ExceptionHelperActivity.class.getName())), opened);
    }

    /** The phone on the RC's Wi-Fi: the home's Wi-Fi link is made again and pointed at the mesh stand-in (its UDP port 10087 may be held a while by a link closing elsewhere: then it is made again). */
    public static void onTheRcWifi(android.app.Application app) throws Exception {
        // Clears the emulator setting before the session is restarted; devicesListOpensTheUavSheet
        // turns the same setting on.
        SettingHelper.INSTANCE.setAPPEmulatorEnable(false);
        // The peer's listening port is what the link must end up pointing at, and what onMesh
        // checks.
        int port = loopback.drone.MeshPeer.start();
        // the link the home started on resume opens on its own thread: closed before it has opened, it would open after and keep the port
        waitUntil(3000, () -> com.ralranix.geomatics.survey.session.SessionManager.INSTANCE.getLocalSession() != null
                && com.ralranix.geomatics.survey.session.SessionManager.INSTANCE.getLocalSession().isOpened());
        // At most five tries; each stops and restarts the local session, points its link at the
        // peer and waits up to 2 seconds; the loop ends early once onMesh is true.
        for (int i = 0; i < 5 && !onMesh(port); i++) {
            com.ralranix.geomatics.survey.session.SessionManager.INSTANCE.stopLocal();
            com.ralranix.geomatics.survey.session.SessionManager.INSTANCE.startLocal(app);
            // If the session is still not a WiFiSession after this wait, the cast below throws
            // ClassCastException.
            waitUntil(2000, () -> com.ralranix.geomatics.survey.session.SessionManager.INSTANCE.getLocalSession() instanceof WiFiSession);
            com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption rc = ((com.ralranix.agri.operation.session.link.wifi.WiFiLink)
                    ((WiFiSession) com.ralranix.geomatics.survey.session.SessionManager.INSTANCE.getLocalSession()).getLink_2()).getOption();
            // Remote and broadcast addresses both go to the peer's host, and the remote port to
            // the peer's port.
            rc.setRemoteAddress(java.net.InetAddress.getByName(loopback.drone.MeshPeer.HOST));
            rc.setBroadcastAddress(java.net.InetAddress.getByName(loopback.drone.MeshPeer.HOST));
            rc.setRemotePort(port);
            waitUntil(2000, () -> onMesh(port));
        }
        // After five failed tries the test fails here, before any pairing step.
        assertTrue("the home's Wi-Fi link is open", onMesh(port));
    }

    public static boolean onMesh(int port) {
        Object s = com.ralranix.geomatics.survey.session.SessionManager.INSTANCE.getLocalSession();
        // False for a null session, any other session type, or one not yet opened; true only when
        // the link option's remote port is this port.
        return s instanceof WiFiSession && ((WiFiSession) s).isOpened()
                && ((com.ralranix.agri.operation.session.link.wifi.WiFiLink) ((WiFiSession) s).getLink_2()).getOption().getRemotePort() == port;
    }

    /** On the RC's Wi-Fi, Devices opens the link and offers pairing; the search lists the user's UAV the mesh reports; pairing it puts it on the device list. */
    @Test
    public void devicesPairTheUavFoundOnTheMesh() throws Exception {
        MainActivity home = home();
        String fcId = "0A1B2C3D4E5F60718293A4B5";
        com.google.gson.JsonObject uav = new com.google.gson.JsonObject();
        // The cloud's UAV record belongs to the signed-in user by guid, and its fc_id matches the
        // bytes the mesh device reports below.
        uav.addProperty("account", AccountManager.Companion.getInstance().getUser().getGuid());
        uav.addProperty("sn", "552000000077");
        uav.addProperty("name", "Mesh UAV");
        uav.addProperty("fc_id", fcId);
        uav.addProperty("lock_at", 1);
        loopback.cloud.CloudStub.table(loopback.cloud.CloudEndpoints.UAVS).add(uav);
        // MeshPeer.devices is static and shared, so it is emptied first, then given one device
        // carrying the same fc_id as bytes.
        loopback.drone.MeshPeer.devices.clear();
        loopback.drone.MeshPeer.devices.add(new loopback.drone.MeshPeer.Device(1, new byte[]{10, 1, 2, 3},
                0x01000000L, 0x01020003L, com.ralranix.agri.operation.session.util.HexString.hexStringToBytes(fcId)));
        onTheRcWifi(home.getApplication());
        drawer(R.id.btn_module_devices);
        DeviceActivity devices = next(home, DeviceActivity.class);
        View pair = devices.findViewById(R.id.btn_pairing);
        // Waits up to 20 seconds for the pairing button to become enabled before clicking it.
        assertTrue("pairing offered", waitUntil(20000, pair::isEnabled));
        pair.performClick();
        Object[] add = new Object[1];
        // The discovery dialog is found by type in the Devices screen's fragment manager and
        // handed out through the array.
        waitUntil(3000, () -> (add[0] = DroneHome.find(devices.getSupportFragmentManager(), AddDeviceDiscoveryDialog.class)) != null);
        View dialog = ((AddDeviceDiscoveryDialog) add[0]).requireView();
        // The row text is the localized UAV type label, two spaces, then the name and serial in
        // parentheses; findText needs this exact string.
        String row = home.getString(R.string.devices_discovery_c_type_uav) + "  Mesh UAV (552000000077)";
        assertTrue("found", waitUntil(15000, () -> findText(dialog, row) != null));
        clickText(dialog, row);
        // A paired row shows as disabled; the row is looked up again on each poll.
        assertTrue("paired", waitUntil(10000, () -> !findText(dialog, row).isEnabled()));
        ((AddDeviceDiscoveryDialog) add[0]).dismiss();
        // After the dialog is dismissed, the device list itself must show the UAV by name.
        assertTrue(waitUntil(10000, () -> findText(devices.findViewById(R.id.rv_device), "Mesh UAV") != null));
        DroneHome.pause(devices);   // leaves the screen: its loopers stop
    }

    /** Devices (emulator setting on) lists the emulator's UAVs; a row opens its UAV sheet. */
    @Test
    public void devicesListOpensTheUavSheet() {
        MainActivity home = home();
        // Turned on after the home is built but before Devices opens, so the device list shows the
        // emulator's UAVs.
        SettingHelper.INSTANCE.setAPPEmulatorEnable(true);
        drawer(R.id.btn_module_devices);
        DeviceActivity devices = next(home, DeviceActivity.class);
        RecyclerView list = devices.findViewById(R.id.rv_device);
        assertTrue(waitUntil(5000, () -> findText(list, "1号机XXX") != null));
        clickText(list, "1号机XXX");
        Object[] sheet = new Object[1];
        waitUntil(3000, () -> (sheet[0] = DroneHome.find(devices.getSupportFragmentManager(), UavDeviceSheetDialog.class)) != null);
        assertNotNull(sheet[0]);
        // The sheet is found by type in the activity's fragment manager; its serial text must
        // equal "SN " plus DroneHome.SN exactly.
        assertEquals("SN " + DroneHome.SN, ((TextView) ((UavDeviceSheetDialog) sheet[0]).requireView().findViewById(R.id.tv_sn)).getText().toString());
    }

    /** A UAV's sheet open when the Devices screen is made anew (turned) closes, as nothing gave it its device again. */
    @Test
    public void devicesSheetClosesWhenTheScreenIsMadeAnew() {
        home();
        SettingHelper.INSTANCE.setAPPEmulatorEnable(true);
        // Built directly rather than from the drawer, so the controller is at hand for recreate.
        org.robolectric.android.controller.ActivityController<DeviceActivity> devices = Robolectric.buildActivity(DeviceActivity.class).setup();
        RecyclerView list = devices.get().findViewById(R.id.rv_device);
        assertTrue(waitUntil(5000, () -> findText(list, "1号机XXX") != null));
        clickText(list, "1号机XXX");
        assertTrue(waitUntil(3000, () -> DroneHome.find(devices.get().getSupportFragmentManager(), UavDeviceSheetDialog.class) != null));
        // After recreate, devices.get() returns the new instance, and its fragment manager is
        // polled until no sheet is left.
        devices.recreate();
        assertTrue(waitUntil(3000, () -> DroneHome.find(devices.get().getSupportFragmentManager(), UavDeviceSheetDialog.class) == null));
        DroneHome.pause(devices.get());
    }
}
