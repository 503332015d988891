/*
 * Robolectric tests of the XStation home against XStationPeer and the camera configurations
 * published through XStationEndpoints. XStationPeer keeps the station's tasks, info, networks,
 * tiles and recorded requests in static fields. start() resets the peer and clears configurations
 * before each test, and each test then seeds what it needs before open(). close() tears down the
 * screen and then the peer after each test. Steps go through StationScreen's find and click
 * helpers, and results are checked both on screen and in the peer's recorded state. waitFor
 * advances the main looper between checks, so replies from background work can land.
 */
package com.ralranix.geo.xstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralranix.agri.common.device.Version;
import com.ralranix.cloud.util.RequestResult;
import com.ralranix.cloud.util.RequestState;
import com.ralranix.geo.xstation.device.TCPSessionProxy;
import com.ralranix.geo.xstation.ui.activity.HomeActivity;
import com.ralranix.geo.xstation.ui.fragment.XStationDetailsFragment;
import com.ralranix.geo.xstation.ui.viewmodel.XStationViewModel;
import com.xa.kit.widget.item.TextSaoItem;
import com.xa.kit.widget.rc.RcDetailDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import loopback.cloud.CloudStub;
import loopback.cloud.XStationEndpoints;
import loopback.drone.XLinkModule;
import loopback.xstation.XStationPeer;

/**
 * The XStation's jobs from the program's start (StationScreen: sign-in, the device sheet's route to
 * "/xstation/home"), against the station's stand-in (XStationPeer: its request channel through the
 * RC and its image link) and the camera configurations published on the DPS server (the cloud
 * stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XStationJobsTest {
    /**
     * The second task sits 0.01 degrees north of these coordinates, and the tile areas span 0.0002
     * degrees from them.
     */
    private static final double LAT = 23.12345, LNG = 113.12345;
    /**
     * Stays null until open(), so close() can tell whether there is a home to tear down.
     */
    private StationScreen screen;
    private HomeActivity home;

    @Before
    public void start() {
        XStationPeer.reset();
        XStationEndpoints.cameraConfigs().clear();
    }

    @After
    public void close() {
        // The screen is closed before the peer: first the home and its Wi-Fi link, then
        // XStationPeer's side.
        if (screen != null) screen.close();
        XStationPeer.close();
    }

    private void open() throws Exception {
        screen = StationScreen.open();
        home = screen.home;
    }

    /**
     * Short form for reading string resources from the home.
     */
    private String s(int id) {
        return home.getString(id);
    }

    private RecyclerView tasks() {
        return home.findViewById(R.id.taskMenuRecyclerView);
    }

    /** Opens a listed task's menu (its "more" button) and picks an entry. */
    private void taskMenu(String taskName, String entry) {
        // The list fills only after the station answers, so this waits for the row, looks it up
        // again for a fresh view and clicks its more button. The entry is then matched by its
        // shown text, newest view first.
        waitFor(() -> StationScreen.row(tasks(), taskName) != null);
        StationScreen.row(tasks(), taskName).findViewById(R.id.btnMore).performClick();
        StationScreen.click(home, entry);
    }

    private static JsonObject task(String id) {
        // Gives null once the peer no longer holds a task with this id.
        return XStationPeer.TASKS.stream().filter(t -> t.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    /**
     * The station's flight tasks are listed; one is started again (decode mode chosen), one
     * deleted. The home's RC detail shows the RC's firmware and battery.
     */
    @Test
    public void flightTasksAreListedStartedAndDeleted() throws Exception {
        XStationPeer.addTask("t1", "North field", 4, 2, LAT, LNG);
        XStationPeer.addTask("t2", "River bank", 5, 2, LAT + 0.01, LNG);
        open();
        // Both rows must be shown before a menu is opened, since taskMenu finds rows by their
        // text.
        waitFor(() -> tasks().getAdapter().getItemCount() == 2);

        taskMenu("River bank", s(R.string.xstation_home_flight_task_restart));
        StationScreen.click(home, s(R.string.xstation_home_flight_task_decode_mode_mountainous));
        // The restart is checked on the peer, not the screen: the test expects state 0 and mode 3
        // after the mountainous decode mode is chosen.
        waitFor(() -> task("t2").get("state").getAsInt() == 0);
        assertEquals(3, task("t2").get("mode").getAsInt());
        waitFor(() -> ShadowToast.showedToast(s(R.string.xstation_home_restart_flight_task)));

        taskMenu("North field", s(R.string.xstation_common_delete));
        // Confirms the delete dialog through its OK button's id.
        StationScreen.click(home, com.dorravia.support.design.dialog.R.id.btn_ok);
        waitFor(() -> tasks().getAdapter().getItemCount() == 1);
        // Only t2 is left on the peer after the delete.
        assertEquals(Arrays.asList("t2"), XStationPeer.TASKS.stream().map(t -> t.get("id").getAsString()).collect(Collectors.toList()));
        assertTrue(ShadowToast.showedToast(s(R.string.xstation_flight_task_delete_success)));
        // LINK_REQUESTS records what came over the RC link, and the delete must have used the
        // "/task/delete" url.
        assertTrue(XStationPeer.LINK_REQUESTS.stream().anyMatch(r -> r.get("url").getAsString().equals("/task/delete")));

        // the RC state button opens the detail of the RC the home polls: its rows show what the RC reports
        waitFor(() -> com.ralranix.geo.xstation.device.model.DeviceDataRepo.getInstance().getRc().getModules().find(1) != null
                && home.findViewById(R.id.btnRcState).hasOnClickListeners());
        // The expected rows are the firmware, rcVersion formatted by Version.toString4, and the
        // "80~100%" battery band.
        home.findViewById(R.id.btnRcState).performClick();
        String firmware = Version.toString4(XLinkModule.rcVersion);
        waitFor(() -> StationScreen.texts(home).contains(firmware));
        assertTrue(StationScreen.texts(home).containsAll(Arrays.asList(firmware, "80~100%")));
    }

    /** The home re-created (as on a rotation) with the RC detail open: it comes back, and the detail, left with no RC to show, is closed. */
    @Test
    public void rcDetailIsClosedWhenTheHomeIsRecreated() throws Exception {
        open();
        waitFor(() -> com.ralranix.geo.xstation.device.model.DeviceDataRepo.getInstance().getRc().getModules().find(1) != null
                && home.findViewById(R.id.btnRcState).hasOnClickListeners());
        home.findViewById(R.id.btnRcState).performClick();
        String firmware = Version.toString4(XLinkModule.rcVersion);
        waitFor(() -> StationScreen.texts(home).contains(firmware));
        assertTrue(StationScreen.texts(home).contains(firmware));

        // recreate() rebuilds the activity and controller.get() returns the new instance, so home
        // is reassigned before any further lookup.
        screen.controller.recreate();
        home = screen.controller.get();
        waitFor(() -> home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof RcDetailDialog));
        assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof RcDetailDialog));
    }

    /** A task the station no longer holds can't be deleted: the station refuses and the app says so. */
    @Test
    public void deletingATaskTheStationLostFails() throws Exception {
        XStationPeer.addTask("t1", "North field", 4, 2, LAT, LNG);
        open();
        waitFor(() -> tasks().getAdapter().getItemCount() == 1);
        // The task is removed from the peer after the row showed, so the app still offers the row
        // but the station refuses the delete.
        XStationPeer.TASKS.clear();
        taskMenu("North field", s(R.string.xstation_common_delete));
        StationScreen.click(home, com.dorravia.support.design.dialog.R.id.btn_ok);
        waitFor(() -> ShadowToast.showedToast(s(R.string.xstation_flight_task_delete_fail)));
        assertTrue(ShadowToast.showedToast(s(R.string.xstation_flight_task_delete_fail)));
    }

    private void openDetails() {
        // The camera configuration row appearing marks the details page as shown.
        home.findViewById(R.id.btnSetting).performClick();
        waitFor(() -> StationScreen.find(home, R.id.cameraConfigurationView) != null);
    }

    private void joinNetwork(String ssid, String password) {
        openDetails();
        ((TextSaoItem) StationScreen.find(home, R.id.wifiView)).findViewById(com.xa.xdk.R.id.ctn_item).performClick();
        StationScreen.click(home, ssid);
        waitFor(() -> StationScreen.find(home, R.id.xstation_et_connect_xstation_wifi_password) != null);
        ((EditText) StationScreen.find(home, R.id.xstation_et_connect_xstation_wifi_password)).setText(password);
        StationScreen.click(home, R.id.xstation_tv_connect_wifi_connect);
    }

    /** The details show the station's data read over its link; a network it sees is joined with its password. */
    @Test
    public void detailsShowTheStationAndItJoinsAWifiNetwork() throws Exception {
        XStationPeer.INFO.addProperty("sn", "XS-0042");
        XStationPeer.NETWORKS.put("FieldNet", "harvest2024");
        XStationPeer.NETWORKS.put("Barn", "cowshed99");
        open();
        // Waits until the repo holds the sn read over the link, so the details page has it when it
        // opens.
        waitFor(() -> "XS-0042".equals(com.ralranix.geo.xstation.device.model.DeviceDataRepo.getInstance()
                .getXstationStatusData().getDeviceInfo().getSn()));
        openDetails();
        assertEquals("XS-0042", String.valueOf(((TextSaoItem) StationScreen.find(home, R.id.SNView)).getText()));

        joinNetwork("FieldNet", "harvest2024");
        // The peer sets joined only after accepting the password; SAVED shows the network was also
        // stored.
        waitFor(() -> "FieldNet".equals(XStationPeer.joined));
        assertEquals("FieldNet", XStationPeer.joined);
        assertEquals(Arrays.asList("FieldNet"), XStationPeer.SAVED);
        // the station's status, read by the app's looper, closes the connect dialog
        waitFor(() -> StationScreen.find(home, R.id.xstation_et_connect_xstation_wifi_password) == null);
        assertTrue(StationScreen.find(home, R.id.xstation_et_connect_xstation_wifi_password) == null);
    }

    /** A wrong password is refused by the station; the app tells so and the station stays off the network. */
    @Test
    public void wrongWifiPasswordIsRefused() throws Exception {
        XStationPeer.NETWORKS.put("FieldNet", "harvest2024");
        open();
        joinNetwork("FieldNet", "guessing123");
        String fail = s(R.string.xstation_network_setting_wireless_connect_fail);
        waitFor(() -> StationScreen.texts(home).contains(fail));
        assertTrue(StationScreen.texts(home).contains(fail));
        // The peer never set joined, so the station stayed off the network.
        assertEquals(null, XStationPeer.joined);
    }

    /** The station is on a network already: its wireless page opens showing that network as connected. */
    @Test
    public void wirelessPageShowsTheNetworkTheStationIsOn() throws Exception {
        XStationPeer.NETWORKS.put("FieldNet", "harvest2024");
        // The peer starts already on FieldNet, both saved and joined.
        XStationPeer.SAVED.add("FieldNet");
        XStationPeer.joined = "FieldNet";
        open();
        // Waits until the status read over the link names FieldNet, so the wireless page has it
        // when opened.
        waitFor(() -> "FieldNet".equals(com.ralranix.geo.xstation.device.model.DeviceDataRepo.getInstance()
                .getXstationStatusData().getWirelessStatus().getSsid()));
        openDetails();
        ((TextSaoItem) StationScreen.find(home, R.id.wifiView)).findViewById(com.xa.xdk.R.id.ctn_item).performClick();
        waitFor(() -> StationScreen.find(home, R.id.connected_wifi_layout) != null
                && StationScreen.find(home, R.id.connected_wifi_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, StationScreen.find(home, R.id.connected_wifi_layout).getVisibility());
        assertEquals("FieldNet", String.valueOf(((TextView) StationScreen.find(home, R.id.xstation_tv_wireless_connected_ssid)).getText()));
    }

    /**
     * Publishes one configuration row; cameraMode is derived from the id (for example "c5" gives
     * "X-c5"), and version is the number set against the station's cameraParasVer.
     */
    private static void publish(String id, int version, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("cameraMode", "X-" + id);
        row.addProperty("handleMode", 1);
        row.addProperty("version", version);
        row.addProperty("versionName", name);
        XStationEndpoints.cameraConfigs().add(row);
    }

    private TextSaoItem cameraRow() {
        return (TextSaoItem) StationScreen.find(home, R.id.cameraConfigurationView);
    }

    /** A newer camera configuration on the DPS server is flagged, offered and written to the station. */
    @Test
    public void newerCameraConfigurationIsOfferedAndSetOnTheStation() throws Exception {
        // The station is at version 3 while the server has versions 4 and 5, so the update should
        // write 5.
        XStationPeer.INFO.addProperty("cameraParasVer", 3);
        XStationPeer.INFO.addProperty("cameraParasVerName", "v3");
        publish("c4", 4, "v4");
        publish("c5", 5, "v5");
        open();
        waitFor(() -> com.ralranix.geo.xstation.device.model.DeviceDataRepo.getInstance()
                .getXstationStatusData().getDeviceInfo().getCameraParasVer() == 3);
        openDetails();
        waitFor(() -> cameraRow().getBadgeVisible());
        assertTrue(cameraRow().getBadgeVisible());

        cameraRow().findViewById(com.xa.xdk.R.id.ctn_item).performClick();
        // The offer reads the discover prompt followed by the station's cameraParasVerName, v3.
        String offer = s(R.string.xstation_text_discover_new_version) + "v3";
        waitFor(() -> StationScreen.texts(home).contains(offer));
        StationScreen.click(home, s(R.string.xstation_text_update));
        waitFor(() -> XStationPeer.camera != null);
        // The write that reached the peer carries version 5 and two params, and the peer's INFO
        // then reports version 5.
        assertEquals(5, XStationPeer.camera.getAsJsonObject("version").get("version").getAsInt());
        assertEquals(2, XStationPeer.camera.getAsJsonArray("params").size());
        assertEquals(5, XStationPeer.INFO.get("cameraParasVer").getAsInt());
        waitFor(() -> ShadowToast.showedToast(s(R.string.xstation_details_camera_configuration_update_success)));
        // CloudStub records every call with its parameters; one must have act=latestPublish.
        assertTrue(CloudStub.calls().stream().anyMatch(c -> "latestPublish".equals(c.param("act"))));
    }

    /**
     * The details' own check of the latest configuration (asked as they open) has had its answer:
     * until then a click's query shares its LiveData and the check's answer takes the click's
     * observer off with its own. (CloudStub's call list spans the tests: a call seen there may be
     * an earlier test's.)
     */
    @SuppressWarnings("unchecked")
    private boolean checkAnswered() {
        Fragment details = fragment(home.getSupportFragmentManager().getFragments());
        if (details == null) return false;
        try {
            // The private field is read by reflection, so its exact name matters; a missing field
            // ends up as an IllegalStateException.
            Field data = XStationViewModel.class.getDeclaredField("cameraLastConfigVersionData");
            data.setAccessible(true);
            // ViewModelProvider on the details fragment returns the XStationViewModel held in that
            // fragment's store.
            RequestResult<?> r = ((LiveData<RequestResult<?>>) data.get(new ViewModelProvider(details).get(XStationViewModel.class))).getValue();
            // No value yet or LOADING counts as unanswered; any other state, success or failure,
            // counts as answered.
            return r != null && r.getState() != RequestState.LOADING;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Fragment fragment(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            // Depth first, returning the first details fragment that has a view; children are
            // searched only under added fragments.
            if (f instanceof XStationDetailsFragment && f.getView() != null) return f;
            Fragment child = f.isAdded() ? fragment(f.getChildFragmentManager().getFragments()) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** A station already at the latest configuration gets no flag and is told so. */
    @Test
    public void latestCameraConfigurationIsNotOffered() throws Exception {
        XStationPeer.INFO.addProperty("cameraParasVer", 5);
        publish("c5", 5, "v5");
        open();
        waitFor(() -> com.ralranix.geo.xstation.device.model.DeviceDataRepo.getInstance()
                .getXstationStatusData().getDeviceInfo().getCameraParasVer() == 5);
        openDetails();
        // The click waits for the details' own check, so it doesn't share that check's LiveData.
        waitFor(this::checkAnswered);
        cameraRow().findViewById(com.xa.xdk.R.id.ctn_item).performClick();
        String latest = s(R.string.xstation_text_least_version);
        waitFor(() -> StationScreen.texts(home).contains(latest));
        assertFalse(cameraRow().getBadgeVisible());
        assertTrue(StationScreen.texts(home).contains(latest));
        // No configuration reached the peer, since camera stays null.
        assertEquals(null, XStationPeer.camera);
    }

    /** A PNG tile of one colour. */
    private static byte[] png() {
        // A 256 by 256 tile of plain green, encoded as PNG.
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static int tileX(double lng, int z) {
        // Converts a longitude to a tile X at zoom z through the osmdroid tile system; the cast
        // drops any fraction.
        return (int) MapView.getTileSystem().getTileXFromLongitude(lng, z);
    }

    private static int tileY(double lat, int z) {
        return (int) MapView.getTileSystem().getTileYFromLatitude(lat, z);
    }

    /**
     * A processed task's image tiles (zoom 1 to 22) and DSM tiles come from the station over
     * its image link, with progress; the tiles are saved where the map and DSM readers look.
     */
    @Test
    public void tilesAndDsmOfATaskAreDownloadedFromTheStation() throws Exception {
        XStationPeer.addTask("t1", "North field", 4, 3, LAT, LNG);
        // As these two calls use it, false stores image tiles and true stores DSM tiles over the
        // same small area.
        XStationPeer.putArea(false, LAT, LNG, LAT + 0.0002, LNG + 0.0002, png());
        // The DSM content is arbitrary bytes, compared byte for byte with the saved file.
        byte[] dsm = "dsm-tile-20".getBytes();
        XStationPeer.putArea(true, LAT, LNG, LAT + 0.0002, LNG + 0.0002, dsm);
        open();
        // Tiles come over the image link, so both the peer's connection and TCPSessionProxy must
        // be open first.
        waitFor(() -> XStationPeer.connected() && TCPSessionProxy.INSTANCE.isOpen());

        taskMenu("North field", s(R.string.xstation_donwload));
        StationScreen.click(home, R.id.btn_start);
        String completed = s(R.string.xstation_tile_download_completed);
        // Allows 60 seconds instead of 10, since every tile at every zoom level is a separate
        // request.
        waitFor(60, () -> StationScreen.texts(home).contains(completed));

        String tiles = ((android.widget.TextView) StationScreen.find(home, R.id.tv_download_tile_summary)).getText().toString();
        long asked = XStationPeer.requests().stream().filter(r -> r.startsWith("/tile ")).count();
        // At least 22 tile requests, one or more for each zoom from 1 to 22.
        assertTrue(asked >= 22);
        // The summary must read asked/asked with asked successes, meaning every tile requested
        // arrived.
        assertTrue(tiles, tiles.contains(asked + "/" + asked + ", " + s(R.string.xstation_tile_download_success) + ": " + asked + ", "));
        // The zoom 20 DSM tile is requested at the same x and y the tile system gives, and saved
        // under dsm/data/20/x/y.dsm in the external files directory.
        String dsmTile = "/dsm/tile 20/" + tileX(LNG, 20) + "/" + tileY(LAT, 20);
        assertTrue(XStationPeer.requests().toString(), XStationPeer.requests().contains(dsmTile));
        File saved = new File(home.getExternalFilesDir("").getAbsolutePath()
                + "/dsm/data/20/" + tileX(LNG, 20) + "/" + tileY(LAT, 20) + ".dsm");
        assertTrue(Arrays.equals(dsm, Files.readAllBytes(saved.toPath())));
        long dsmAsked = XStationPeer.requests().stream().filter(r -> r.startsWith("/dsm/tile ")).count();
        String dsmSummary = ((android.widget.TextView) StationScreen.find(home, R.id.tv_download_dsm_summary)).getText().toString();
        // As with the image tiles, every DSM request must count as a success in its summary.
        assertTrue(dsmSummary, dsmSummary.contains(dsmAsked + "/" + dsmAsked + ", " + s(R.string.xstation_tile_download_success) + ": " + dsmAsked));
        assertTrue(StationScreen.texts(home).contains(completed));
    }

    /** Without the image link the download fails as a whole and the app says so. */
    @Test
    public void tileDownloadFailsWithoutTheImageLink() throws Exception {
        XStationPeer.addTask("t1", "North field", 4, 2, LAT, LNG);
        open();
        waitFor(() -> XStationPeer.connected() && TCPSessionProxy.INSTANCE.isOpen());
        // The image link is closed before the download starts, so no tile request can reach the
        // peer.
        TCPSessionProxy.INSTANCE.close();
        taskMenu("North field", s(R.string.xstation_donwload));
        StationScreen.click(home, R.id.btn_start);
        // The toast must begin with the fail text and ", ", with whatever detail follows.
        String fail = s(R.string.xstation_tile_download_fail) + ", ";
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(fail));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(fail));
        assertTrue(XStationPeer.requests().isEmpty());
    }

    static void waitFor(BooleanSupplier condition) {
        // The default timeout is ten seconds.
        waitFor(10, condition);
    }

    static void waitFor(int seconds, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        // Each round advances the main looper by 50 ms, running the tasks that come due, then
        // sleeps 20 ms for other threads. On timeout it simply returns, so tests assert the
        // condition again after waiting.
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and returns without the final idle.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // The final idle runs work posted by the last change, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
