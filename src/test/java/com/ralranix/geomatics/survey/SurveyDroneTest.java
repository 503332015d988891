package com.ralranix.geomatics.survey;

import static com.ralranix.geomatics.geosurvey.shell.SignedIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralranix.agri.base.widget.dialog.YesNoDialog;
import com.ralranix.agri.map.core.overlay.IMapOverlay;
import com.ralranix.agri.operation.session.session.EmuSession;
import com.ralranix.geomatics.survey.component.alarm.UavProblemDialogFragment;
import com.ralranix.geomatics.survey.component.emulator.FcEmulatorFragment;
import com.ralranix.geomatics.survey.component.flight.bottomsheet.InfoBottomSheetUavGNSSV2;
import com.ralranix.geomatics.survey.component.flight.UavSelectFragment;
import com.ralranix.geomatics.survey.component.flight.dashboard.UavDashboardFragment;
import com.ralranix.geomatics.survey.component.more.DetailFragment;
import com.ralranix.geomatics.survey.component.more.battery.DetailFragmentBattery;
import com.ralranix.geomatics.survey.component.more.gnss.CloudStationDialog;
import com.ralranix.geomatics.survey.component.more.gnss.DetailFragmentGNSS;
import com.ralranix.geomatics.survey.component.more.gnss.RoverStationDialog;
import com.ralranix.geomatics.survey.component.more.gnss.RoverStationModeSheetDialog;
import com.ralranix.geomatics.survey.component.more.module.DetailFragmentModule;
import com.ralranix.geomatics.survey.component.more.module.DialogCompassGuide;
import com.ralranix.geomatics.survey.component.more.power.DetailFragmentPower;
import com.ralranix.geomatics.survey.component.task.MissionHost;
import com.ralranix.geomatics.survey.component.more.gnss.cors.ConnectCorsDialogFragment;
import com.ralranix.geomatics.survey.component.uavmanager.UavManager;
import com.ralranix.geomatics.survey.map.interfaces.IUavOverlay;
import com.ralranix.geomatics.survey.model.uav.Uav;
import com.ralranix.geomatics.survey.session.SessionManager;
import com.ralranix.geomatics.survey.view.menu.MenuDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import loopback.cloud.CloudEndpoints;
import loopback.cloud.CloudStub;
import loopback.drone.DroneStub;
import loopback.drone.IotServer;
import loopback.drone.RtkModule;
import loopback.drone.SurveyCamera;
import loopback.ntrip.NtripCaster;

/** Survey jobs over the drone link: the home on the Emu link, UAV list and dashboard, detail tabs, flight commands, FC simulation, RC info. */
@RunWith(RobolectricTestRunner.class)
public class SurveyDroneTest {

    @After
    public void tearDown() {
        Uav uav = DroneHome.home != null ? DroneHome.uav() : null;
        DroneHome.close();
        // The cloud RTCM the home started polls on its own thread, and the UAV (kept by UavManager) keeps its source: both end with the test.
        if (uav != null) {
            uav.getCloudRTCMManger().disconnectXRTCM();
            uav.getCloudRTCMManger().setMRtcmSourceType(com.ralranix.geomatics.survey.component.more.gnss.CloudRTCMManger.RTCM_SOURCE_TYPE.None);
        }
        SurveyCamera.remove();
        RtkModule.remove();
        // A remote link the home's loopers made again as it paused ends too.
        IotServer.hangUp();
        IotServer.drones.clear();
    }

    /** With the emulator setting on, the resumed home links over the Emu link and shows the UAV the drone reports. */
    @Test
    public void homeLinksToTheDroneAndShowsItsUav() {
        MainActivity home = DroneHome.open();
        assertTrue(SessionManager.INSTANCE.getLocalSession() instanceof EmuSession);
        Uav uav = DroneHome.uav();
        assertTrue(waitUntil(8000, () -> Math.abs(uav.getFcData().getLatitude() - 23.1234567) < 1e-6
                && Math.abs(uav.getFcData().getLongitude() - 113.3456789) < 1e-6));
        assertTrue(DroneStub.count(4) > 0);
        IMapOverlay marker = home.getMap().getOverlayManager().getOverlay("IUavOverlay" + DroneHome.SN);
        assertTrue(marker instanceof IUavOverlay);
        assertEquals(DroneHome.SN, ((IUavOverlay) marker).getUav().getSn());

        // The dashboard's height is shown in the default length unit and labelled with it.
        com.dorravia.support.unit.Unit before = com.dorravia.support.unit.LengthUnits.getDefault();
        com.dorravia.support.unit.LengthUnits.setDefault(com.dorravia.support.unit.LengthUnits.FT);
        try {
            TextView heightUnit = DroneHome.waitFor(UavDashboardFragment.class).requireView().findViewById(R.id.tv_height_unit);
            assertTrue(waitUntil(3000, () -> com.dorravia.support.unit.LengthUnits.FT.getSymbol().contentEquals(heightUnit.getText())));
        } finally {
            com.dorravia.support.unit.LengthUnits.setDefault(before);
        }

        // The dashboard's GNSS opens its sheet: the RTK page shows the satellites the drone reports; the receivers' page follows.
        DroneStub.state().satellites = 17;
        DroneHome.waitFor(UavDashboardFragment.class).requireView().findViewById(R.id.layout_gnss).performClick();
        InfoBottomSheetUavGNSSV2 sheet = DroneHome.waitFor(InfoBottomSheetUavGNSSV2.class);
        ViewPager pages = sheet.requireView().findViewById(R.id.vp_pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(waitUntil(5000, () -> MissionHost.texts(pages).containsAll(java.util.Arrays.asList(home.getString(R.string.gnss_info_satellites), "17"))));
        pages.setCurrentItem(1);
        assertTrue(DroneHome.waitFor(InfoBottomSheetUavGNSSV2.GPSSummaryFragment.class).getView() != null);
        // The receivers' page: its title row and the receivers' rows.
        View receivers = DroneHome.waitFor(InfoBottomSheetUavGNSSV2.GPSSummaryFragment.class).requireView();
        assertTrue(waitUntil(5000, () -> MissionHost.texts(receivers).containsAll(java.util.Arrays.asList(home.getString(R.string.gps_info_satellites_title), "GPS-1", "GPS-2"))));
    }

    /** Two deployed UAVs fill the list (shown for two or more); the selected one is on the dashboard. */
    @Test
    public void uavListPicksTheUavTheDashboardShows() {
        DroneHome.open(DroneHome.SN, "552000000001");
        RecyclerView list = DroneHome.waitFor(UavSelectFragment.class).requireView().findViewById(R.id.rv_uav);
        assertTrue(waitUntil(3000, () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2));
        // The list selects its first UAV; the dashboard shows it.
        assertTrue(waitUntil(3000, () -> UavManager.INSTANCE.getCurrentUav().getValue() != null
                && DroneHome.SN.equals(UavManager.INSTANCE.getCurrentUav().getValue().getSn())));
        TextView name = DroneHome.waitFor(UavDashboardFragment.class).requireView().findViewById(R.id.tv_status);
        assertTrue(waitUntil(3000, () -> "1号机XXX".contentEquals(name.getText())));
    }

    /** The dashboard's detail button (enabled while the UAV is online) opens the detail tabs. */
    static DetailFragment openDetail() {
        DroneHome.open();
        View dash = DroneHome.waitFor(UavDashboardFragment.class).requireView();
        assertTrue(waitUntil(3000, () -> dash.findViewById(R.id.btn_uav_detail).isEnabled()));
        dash.findViewById(R.id.btn_uav_detail).performClick();
        return DroneHome.waitFor(DetailFragment.class);
    }

    /** The detail tabs (the module tab lists the drone's camera too); the battery tab shows the drone's voltage; the power tab its four units. */
    @Test
    public void detailTabsShowTheDronesData() {
        SurveyCamera.install();
        DetailFragment detail = openDetail();
        assertEquals(7, ((ViewPager) detail.requireView().findViewById(R.id.viewpager)).getAdapter().getCount());
        TextView voltage = DroneHome.waitFor(DetailFragmentBattery.class).requireView().findViewById(R.id.tv_voltage);
        DroneStub.state().voltageMv = 23800;   // the drone's pack at 23.8 V
        assertTrue("voltage " + voltage.getText(), waitUntil(8000, () -> "23.8V".contentEquals(voltage.getText())));

        // The module tab's compass calibration, confirmed, opens the guide; next shows its second step, then closes it.
        ViewPager tabs = detail.requireView().findViewById(R.id.viewpager);
        for (int i = 0; i < tabs.getAdapter().getCount() && DroneHome.find(detail.getChildFragmentManager(), DetailFragmentModule.class) == null; i++) {
            tabs.setCurrentItem(i);
            MissionHost.idle();
        }
        // Its modules, each a row shorter than the list.
        View module = DroneHome.waitFor(DetailFragmentModule.class).requireView();
        RecyclerView modules = module.findViewById(R.id.rv_modules);
        assertTrue(waitUntil(5000, () -> modules.getChildCount() >= 2 && rowsOfTheirOwnHeight(modules, modules.getChildCount())));
        module.findViewById(R.id.btn_fixed).performClick();
        DroneHome.waitFor(YesNoDialog.class).requireView().findViewById(R.id.btn_yes).performClick();
        DialogCompassGuide guide = DroneHome.waitFor(DialogCompassGuide.class);
        TextView next = guide.requireView().findViewById(R.id.btn_next);
        next.performClick();
        assertEquals(guide.getString(R.string.uav_compass_vertical_rotation), ((TextView) guide.requireView().findViewById(R.id.tv_msg_title)).getText().toString());
        assertEquals(guide.getString(R.string.uav_compass_calibration_complete), next.getText().toString());
        next.performClick();
        assertTrue(waitUntil(3000, () -> !guide.isAdded()));

        // The power tab's grid shows the four units on one line, each a row shorter than the tab.
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if (((androidx.fragment.app.FragmentPagerAdapter) tabs.getAdapter()).getItem(i) instanceof DetailFragmentPower) tabs.setCurrentItem(i);
        }
        View power = DroneHome.waitFor(DetailFragmentPower.class).requireView();
        RecyclerView units = power.findViewById(R.id.rv_power_unit);
        assertTrue(waitUntil(3000, () -> units.getChildCount() == 4 && units.getChildAt(0).getHeight() > 0
                && units.getChildAt(0).getHeight() < power.getHeight()
                && MissionHost.texts(units).containsAll(java.util.Arrays.asList("M1", "M2", "M3", "M4"))));
    }

    /**
     * The GNSS tab's rover station (shared) and cloud station dialogs list the two stations
     * the cloud serves, each a row of its own height; its CORS login, each field typed in its own
     * row, offers the caster's mount points: with a wrong password the mount refuses the login;
     * with the right one the pick resets the RTK station, pushes the CORS config to the X-Link and
     * the caster's RTCM reaches the drone. On a 7-inch tablet's screen: the map takes half the
     * dialog, and on the default 470 dp high screen one station row is taller than the list.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w600dp-h960dp")
    public void gnssTabOpensCorsAndRoverStation() {
        int port = NtripCaster.start();
        NtripCaster.mount("LOOP6", "surveyor", "pw6", 2306, 23.12, 113.34, 30.0);
        CloudStub.table("rtk_stations").clear();
        holdStation("0A0B0C0D0000000000000006", 4601, "Hill base", 23.13, 113.35);
        holdStation("0A0B0C0D0000000000000008", 4603, "Creek base", 23.14, 113.36);
        openDetail();
        View gnss = DroneHome.waitFor(DetailFragmentGNSS.class).requireView();
        gnss.findViewById(R.id.btn_connect_rtk_local).performClick();
        DroneHome.waitFor(RoverStationModeSheetDialog.class).requireView().findViewById(R.id.btn_share).performClick();
        listsTheStation(DroneHome.waitFor(RoverStationDialog.class));
        gnss.findViewById(R.id.btn_connect_rtk_cloud).performClick();
        listsTheStation(DroneHome.waitFor(CloudStationDialog.class));

        gnss.findViewById(R.id.btn_connect_cors).performClick();
        ConnectCorsDialogFragment cors = DroneHome.waitFor(ConnectCorsDialogFragment.class);
        View login = cors.requireView();
        type(login, R.id.et_login_cors_server, cors.getZHD_BASE_STATION_ADDRESS());   // HostMapping points it here
        type(login, R.id.et_login_cors_port, String.valueOf(port));
        type(login, R.id.et_login_cors_user_name, "surveyor");
        type(login, R.id.et_login_cors_user_password, "wrong");
        pickMount(login);
        String refused = login.getContext().getString(R.string.cors_login_error_authorize_fail);
        waitUntil(5000, () -> refused.equals(toast()));
        assertEquals(refused, toast());

        type(login, R.id.et_login_cors_user_password, "pw6");
        pickMount(login);
        assertTrue(waitUntil(8000, () -> !cors.isAdded()));   // closed by the first RTCM forwarded
        assertTrue(NtripCaster.logins.contains("surveyor@LOOP6"));
        assertTrue(NtripCaster.ggas.stream().anyMatch(g -> g.contains(",2307.4074,N,11320.7407,E,")));   // the drone's position
        assertEquals(3, DroneStub.state().other.get(((3 << 3) + 1) + ":2")[0]);   // the RTK station reset (flags 3, no station)
        java.nio.ByteBuffer config = java.nio.ByteBuffer.wrap(DroneStub.state().other.get(((5 << 3) + 1) + ":109"))
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        assertEquals(cors.getZHD_BASE_STATION_ADDRESS(), text(config, 16));
        assertEquals(port, config.getInt());
        text(config, 16);                                                   // a random user name
        assertEquals("pw6", text(config, 16));
        assertEquals("LOOP6", text(config, 16));
    }

    /** Taps the field's row and types the text into the editor it opens. */
    private static void type(View login, int field, String text) {
        ((View) login.findViewById(field).getParent()).performClick();
        View edit = DroneHome.waitFor(com.ralranix.agri.base.widget.dialog.EditTextDialog.class).requireView();
        ((TextView) edit.findViewById(R.id.et_text)).setText(text);
        edit.findViewById(R.id.btn_apply).performClick();
        assertTrue(waitUntil(3000, () -> text.contentEquals(((TextView) login.findViewById(field)).getText())
                && DroneHome.find(DroneHome.home.getSupportFragmentManager(), com.ralranix.agri.base.widget.dialog.EditTextDialog.class) == null));
    }

    /** OK, then the caster's one mount point picked from the menu the login offers. */
    private static void pickMount(View login) {
        login.findViewById(R.id.btn_login_cors_ok).performClick();
        RecyclerView menu = DroneHome.waitFor(MenuDialogFragment.class).requireView().findViewById(R.id.mapping_rv_menu);
        assertTrue(waitUntil(5000, () -> menu.findViewHolderForAdapterPosition(0) != null));
        TextView mount = menu.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mapping_tv_item_menu_label);
        assertEquals("LOOP6", mount.getText().toString());
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(waitUntil(3000, () -> DroneHome.find(DroneHome.home.getSupportFragmentManager(), MenuDialogFragment.class) == null));
    }

    /** The station dialog lists the cloud's two stations, each a row shorter than the list; its back button closes it. */
    private static void listsTheStation(androidx.fragment.app.DialogFragment dialog) {
        RecyclerView rows = dialog.requireView().findViewById(R.id.rv_stations);
        assertTrue(waitUntil(5000, () -> rows.getAdapter().getItemCount() == 2));
        assertTrue("two rows of their own height", waitUntil(3000, () -> rowsOfTheirOwnHeight(rows, 2)));
        assertTrue(MissionHost.texts(rows).containsAll(java.util.Arrays.asList("Hill base", "Creek base")));
        dialog.requireView().findViewById(R.id.btn_nav).performClick();
        assertTrue(waitUntil(3000, () -> !dialog.isAdded()));
    }

    /** The list shows this many rows, each drawn and shorter than the list. */
    static boolean rowsOfTheirOwnHeight(RecyclerView rows, int count) {
        if (rows.getChildCount() != count) return false;
        for (int i = 0; i < count; i++) {
            if (rows.getChildAt(i).getHeight() <= 0 || rows.getChildAt(i).getHeight() >= rows.getHeight()) return false;
        }
        return true;
    }

    /** The latest toast's text (Toasty shows it after its icon). */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null || t.getView() == null ? ShadowToast.getTextOfLatestToast()
                : String.valueOf(((TextView) ((android.view.ViewGroup) t.getView()).getChildAt(1)).getText());
    }

    /** A zero-padded text field of [length] bytes. */
    private static String text(java.nio.ByteBuffer b, int length) {
        byte[] field = new byte[length];
        b.get(field);
        return new String(field, java.nio.charset.StandardCharsets.US_ASCII).replace("\0", "");
    }

    /**
     * The home with the drone whose RTK module takes corrections from a station the cloud holds:
     * once the drone reports fix mode 6 the app's cloud RTCM asks the RTK data service for that
     * station at the drone's position and forwards what it gets (the station's 1006) to the drone;
     * the Emu link carries FC and X-Link read commands only, so the forwarded packs do not reach
     * the drone stand-in.
     */
    @Test
    public void fixModeSixAtAHeldStationForwardsItsRtcm() {
        CloudStub.table("rtk_stations").clear();
        holdStation("0A0B0C0D0000000000000007", 4602, "Ridge base", 23.13, 113.35);
        Uav uav = atStation(4602);
        com.ralranix.geomatics.survey.component.more.gnss.CloudRTCMManger m = uav.getCloudRTCMManger();
        boolean forwarded = waitUntil(40000, () -> m.isXRTCMConnected() && m.getSendTime() > 0);
        assertTrue("connected " + m.isXRTCMConnected() + " sent " + m.getSendTime() + " asks " + rtcmCalls(4602).size(), forwarded);
        CloudStub.Call ask = rtcmCalls(4602).get(0);
        assertEquals(23.1234567, Double.parseDouble(ask.query.get("lat")), 1e-6);
        assertEquals(113.3456789, Double.parseDouble(ask.query.get("lng")), 1e-6);
        assertTrue(uav.getCloudRTCMManger().isXRTCMConnected());
    }

    /** Adds an RTK station to the cloud stand-in's stations, as the station service holds it. */
    public static void holdStation(String devId, int stationId, String name, double lat, double lng) {
        com.google.gson.JsonObject station = new com.google.gson.JsonObject();
        station.addProperty("dev_id", devId);
        station.addProperty("station_id", stationId);
        station.addProperty("name", name);
        station.addProperty("lat", lat);
        station.addProperty("lng", lng);
        CloudStub.table("rtk_stations").add(station);
    }

    /** The same at a station the cloud does not hold: every ask fails, and the app stops after its 20 tries (the 21st failure). */
    @Test
    public void fixModeSixAtAnUnknownStationStopsAfterItsTries() {
        CloudStub.table("rtk_stations").clear();
        Uav uav = atStation(4699);
        assertTrue(waitUntil(40000, () -> uav.getCloudRTCMManger().isXRTCMConnected()));
        assertTrue(waitUntil(40000, () -> !uav.getCloudRTCMManger().isXRTCMConnected()));
        assertEquals(21, rtcmCalls(4699).size());
        assertEquals(0L, uav.getCloudRTCMManger().getSendTime());
    }

    /** The home linked to the drone with its RTK module on [stationId]; once the app reads that station, the drone reports fix mode 6. */
    private static Uav atStation(int stationId) {
        RtkModule.install();
        DroneHome.open();
        Uav uav = DroneHome.uav();
        DroneStub.state().rtkStationId = stationId;
        assertTrue(waitUntil(8000, () -> uav.getRtkData().getStationId() == stationId));
        DroneStub.state().fixMode = 6;
        return uav;
    }

    /** The RTK data service's get_rtcm_data calls for that station. */
    private static java.util.List<CloudStub.Call> rtcmCalls(int stationId) {
        java.util.List<CloudStub.Call> out = new java.util.ArrayList<>();
        for (CloudStub.Call c : CloudStub.calls()) {
            if (c.path.equals("/default.aspx") && "get_rtcm_data".equals(c.query.get("action"))
                    && String.valueOf(stationId).equals(c.query.get("station_id"))) out.add(c);
        }
        return out;
    }

    /** In the air, stop (hover), tap-and-go to the map centre and go home (each after its confirmation) from the dashboard reach the drone. */
    @Test
    public void flightCommandsReachTheDrone() {
        MainActivity home = DroneHome.open();
        DroneStub.state().airborne = true;
        View dash = DroneHome.waitFor(UavDashboardFragment.class).requireView();
        assertTrue(waitUntil(3000, () -> dash.findViewById(R.id.btn_stop).isEnabled()));
        DroneHome.press(dash.findViewById(R.id.btn_stop));
        assertTrue(waitUntil(3000, () -> DroneStub.state().flightMode == 6));
        // Tap-and-go is offered while hovering (flight status 9). (This drone has no camera: each data pass waits out the camera's queries.)
        assertTrue(waitUntil(8000, () -> dash.findViewById(R.id.btn_tapandgo).isEnabled()));
        com.dorravia.support.geo.ILatLng centre = home.getMap().getCenter();
        DroneHome.press(dash.findViewById(R.id.btn_tapandgo));
        DroneHome.waitFor(YesNoDialog.class).requireView().findViewById(R.id.btn_yes).performClick();
        assertTrue(waitUntil(3000, () -> DroneStub.state().latitude == (int) (centre.getLatitude() * 1e7)));
        assertEquals((int) (centre.getLongitude() * 1e7), DroneStub.state().longitude);
        DroneHome.press(dash.findViewById(R.id.btn_gohome));
        DroneHome.waitFor(YesNoDialog.class).requireView().findViewById(R.id.btn_yes).performClick();
        assertTrue(waitUntil(3000, () -> DroneStub.state().flightMode == 3));
        assertEquals(231200000, DroneStub.state().latitude);   // back over its home point
    }

    /** The dashboard's land button (offered in the air) asks, then lands the drone. */
    @Test
    public void landButtonLandsAfterConfirmation() {
        DroneHome.open();
        DroneStub.state().fixMode = 6;   // an RTK fix, with too few satellites (none)
        View dash = DroneHome.waitFor(UavDashboardFragment.class).requireView();
        assertTrue(waitUntil(3000, () -> dash.findViewById(R.id.btn_stop).isEnabled()));
        assertTrue(!dash.findViewById(R.id.btn_landing).isEnabled());   // on the ground (flight status 1)
        DroneStub.state().airborne = true;
        assertTrue(waitUntil(8000, () -> dash.findViewById(R.id.btn_landing).isEnabled()));
        // In the air the drone reports FC error 8: the dashboard's warning lists it and the lack of satellites, as two
        // rows of their own height.
        DroneStub.state().flightError = 8;
        java.util.List<String> both = java.util.Arrays.asList(dash.getContext().getString(R.string.fc_error_8), dash.getContext().getString(R.string.gnss_status_0001));
        java.util.function.Supplier<java.util.Set<String>> listed = () -> DroneHome.uav().getProblemRepo().getProblems().stream()
                .map(p -> p.getMessage()).collect(java.util.stream.Collectors.toSet());
        assertTrue(waitUntil(8000, () -> new java.util.HashSet<>(both).equals(listed.get())));
        dash.findViewById(R.id.iv_warning).performClick();
        RecyclerView problems = DroneHome.waitFor(UavProblemDialogFragment.class).requireView().findViewById(R.id.rv_problems);
        assertTrue(waitUntil(3000, () -> MissionHost.texts(problems).containsAll(both)));
        problems.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        problems.layout(0, 0, 1080, problems.getMeasuredHeight());
        assertEquals(2, problems.getChildCount());
        assertTrue(problems.getChildAt(0).getHeight() < problems.getHeight());
        DroneStub.state().flightError = 0;
        DroneHome.press(dash.findViewById(R.id.btn_landing));
        DroneHome.waitFor(YesNoDialog.class).requireView().findViewById(R.id.btn_yes).performClick();
        assertTrue(waitUntil(3000, () -> DroneStub.state().flightMode == 2 && !DroneStub.state().airborne));
    }

    /** The custom key opens the crash-land panel: its button stops the route, then resumes it; sliding the lock down lands. */
    @Test
    public void crashLandPanelStopsResumesAndLands() {
        MainActivity home = DroneHome.open();
        DroneStub.state().airborne = true;
        DroneStub.state().flightMode = 7;                         // flying its route
        org.robolectric.shadows.ShadowBuild.setModel("A2");
        home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, 227));
        Object[] panel = new Object[1];
        assertTrue(waitUntil(3000, () -> (panel[0] = home.getFragmentManager().findFragmentByTag("SelfDestruct")) != null));
        RecyclerView rv = ((android.app.DialogFragment) panel[0]).getView().findViewById(R.id.rv_containers);
        assertTrue(waitUntil(3000, () -> rv.findViewHolderForAdapterPosition(0) != null));
        View item = rv.findViewHolderForAdapterPosition(0).itemView;
        TextView label = item.findViewById(R.id.tv_stop);
        item.findViewById(R.id.btn_stop).performClick();
        assertTrue(waitUntil(3000, () -> DroneStub.state().flightMode == 6));
        // The drone reports the route stopped (task status 4): the button turns to resume.
        String resume = home.getString(R.string.main_routeInfoPanel_btnResume);
        assertTrue(waitUntil(10000, () -> resume.contentEquals(label.getText())));
        item.findViewById(R.id.btn_stop).performClick();
        assertTrue(waitUntil(3000, () -> DroneStub.state().flightMode == 8));
        View unlock = item.findViewById(R.id.unlock);
        unlock.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, unlock.getWidth()),
                Math.max(1, unlock.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));   // as shown: sizes its thumb
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            float y = action == android.view.MotionEvent.ACTION_DOWN ? 12 : unlock.getHeight();
            unlock.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 20, y, 0));
        }
        assertTrue(waitUntil(3000, () -> DroneStub.state().flightMode == 2));
    }

    /** The drawer's monitor entry opens FcEmulatorFragment; start sends setEmulator at the map's centre. */
    @Test
    public void fcSimulationStartsTheEmulatorAtTheMapCentre() {
        MainActivity home = DroneHome.open();
        assertTrue(waitUntil(3000, () -> UavManager.INSTANCE.getCurrentUav().getValue() != null));
        com.dorravia.support.geo.ILatLng centre = home.getMap().getCenter();
        // The monitor entry is shown in debug builds only (bool config_debug); its click is the app's own.
        DroneHome.waitFor(SlidingMenuFragment.class).requireView().findViewById(R.id.btn_monitor).performClick();
        View emu = DroneHome.waitFor(FcEmulatorFragment.class).requireView();
        DroneHome.press(emu.findViewById(R.id.btn_fc_emu_start));
        assertTrue(waitUntil(3000, () -> DroneStub.state().emulatorOn));
        assertEquals((int) (centre.getLatitude() * 1e7), DroneStub.state().latitude);
        assertEquals((int) (centre.getLongitude() * 1e7), DroneStub.state().longitude);
        assertEquals(50000, DroneStub.state().altitude);                     // 50 m, the stored emulator altitude
        assertTrue(waitUntil(8000, () -> Math.abs(DroneHome.uav().getFcData().getLatitude() - centre.getLatitude()) < 1e-6));
    }

    /** The home's RC button opens the RC info; with no RC on the link it says the RC is offline. */
    @Test
    public void rcButtonOpensRcInfo() {
        MainActivity home = DroneHome.home = SurveyHomeTest.signedInHome();
        SurveyHomeTest.homeFragment(home).requireView().findViewById(R.id.btn_usb).performClick();
        RCInfoDialog info = DroneHome.waitFor(RCInfoDialog.class);
        assertEquals(View.VISIBLE, info.requireView().findViewById(R.id.tv_message).getVisibility());
    }

    /** On the RC's Wi-Fi the RC comes online: its info shows the battery, the X-Link firmware and channel the RC reports. */
    @Test
    public void rcInfoShowsTheRcOnItsWifi() throws Exception {
        MainActivity home = DroneHome.home = SurveyHomeTest.signedInHome();
        SurveyMenuTest.onTheRcWifi(home.getApplication());
        assertTrue("RC online", waitUntil(10000, () -> com.ralranix.geomatics.survey.component.device.RCManager.INSTANCE
                .getCurrent().getLinkStatus().isOnLine()));
        SurveyHomeTest.homeFragment(home).requireView().findViewById(R.id.btn_usb).performClick();
        View info = DroneHome.waitFor(RCInfoDialog.class).requireView();
        assertEquals(View.GONE, info.findViewById(R.id.tv_message).getVisibility());
        TextView channel = info.findViewById(R.id.tv_xlink_channel), xlink = info.findViewById(R.id.tv_fw_xlink);
        assertTrue(waitUntil(6000, () -> "6".contentEquals(channel.getText()) && xlink.getText().toString().startsWith("1.2")));
        assertTrue(((TextView) info.findViewById(R.id.tv_battery)).getText().toString().equals("80~100%"));
    }

    /**
     * The home signed in (its remote link on the IoT server stand-in, IotServer.start() called before), the user's UAV
     * (bound in the cloud under fcId, on no RC link) read again by the home and deployed, then the home paused and
     * resumed: its remote link starts again subscribed to the UAV.
     */
    static Uav remoteUav(String fcId) {
        DroneHome.home = SurveyHomeTest.signedInHome();
        com.google.gson.JsonObject bound = new com.google.gson.JsonObject();
        bound.addProperty("account", com.ralranix.agri.account.AccountManager.Companion.getInstance().getUser().getGuid());
        bound.addProperty("sn", "552000000079");
        bound.addProperty("name", "Remote UAV");
        bound.addProperty("fc_id", fcId);
        bound.addProperty("lock_at", 1);
        CloudStub.table(CloudEndpoints.UAVS).add(bound);
        UavSelectFragment selector = DroneHome.waitFor(UavSelectFragment.class);
        selector.updateUavToServer();
        assertTrue(waitUntil(10000, () -> UavManager.INSTANCE.getUavBySn("552000000079") != null));
        UavManager.INSTANCE.deploy("552000000079");
        UavManager.INSTANCE.saveDeploys();
        selector.refreshDeployUavs();
        DroneHome.pause(DroneHome.home);
        DroneHome.resume(DroneHome.home);
        return UavManager.INSTANCE.getUavBySn("552000000079");
    }

    /** The cloud lists a bound UAV with no fc_id before the user's other UAV: the app's UAV list still loads the other. */
    @Test
    public void uavWithoutFcIdDoesNotStopTheOthersLoading() {
        DroneHome.home = SurveyHomeTest.signedInHome();
        for (String sn : new String[]{"552000000010", "552000000079"}) {
            com.google.gson.JsonObject bound = new com.google.gson.JsonObject();
            bound.addProperty("account", com.ralranix.agri.account.AccountManager.Companion.getInstance().getUser().getGuid());
            bound.addProperty("sn", sn);
            bound.addProperty("name", "UAV " + sn);
            if (sn.endsWith("79")) bound.addProperty("fc_id", "0A1B2C3D4E5F60718293A4C3");   // the first has none
            bound.addProperty("lock_at", 1);
            CloudStub.table(CloudEndpoints.UAVS).add(bound);
        }
        DroneHome.waitFor(UavSelectFragment.class).updateUavToServer();
        assertTrue(waitUntil(10000, () -> UavManager.INSTANCE.getUavBySn("552000000079") != null));
    }

    /** A deployed UAV not linked locally shows the position and battery the IoT server relays; stop reaches it over the remote session. */
    @Test
    public void remoteUavShowsItsStateAndStopsOverTheIotLink() {
        String fcId = "0A1B2C3D4E5F60718293A4C1";
        DroneStub.reset();
        DroneStub.state().latitude = 231234567;
        DroneStub.state().longitude = 1133456789;
        DroneStub.state().airborne = true;
        DroneStub.state().flightMode = 7;
        DroneStub.state().flightTimeSeconds = 1800;                 // half an hour up: 70 % left
        IotServer.start();
        IotServer.drones.add(fcId);
        Uav uav = remoteUav(fcId);
        assertTrue(waitUntil(10000, () -> Math.abs(uav.getFcData().getLatitude() - 23.1234567) < 1e-6));
        assertTrue(!uav.isLocalOnline() && uav.isOnline());
        View dash = DroneHome.waitFor(UavDashboardFragment.class).requireView();
        TextView battery = dash.findViewById(R.id.tv_battery);
        assertTrue("battery " + battery.getText(), waitUntil(5000, () -> "70".contentEquals(battery.getText())));
        IMapOverlay marker = DroneHome.home.getMap().getOverlayManager().getOverlay("IUavOverlay552000000079");
        assertTrue(marker instanceof IUavOverlay && ((IUavOverlay) marker).getUav() == uav);
        assertTrue(waitUntil(3000, () -> dash.findViewById(R.id.btn_stop).isEnabled()));
        DroneHome.press(dash.findViewById(R.id.btn_stop));
        assertTrue(waitUntil(5000, () -> DroneStub.state().flightMode == 6));
    }

    /** The IoT server refuses the app's sign-in (a wrong secret): the remote link is closed, the UAV stays offline, the home stays. */
    @Test
    public void refusedIotSignInLeavesTheUavOffline() {
        IotServer.start();
        String secret = System.getProperty("geosurvey.iot.clientSecret");
        System.setProperty("geosurvey.iot.clientSecret", "not-" + secret);
        try {
            String fcId = "0A1B2C3D4E5F60718293A4C2";
            IotServer.drones.add(fcId);
            int refusedBefore = IotServer.refused.size();
            Uav uav = remoteUav(fcId);
            assertTrue(waitUntil(10000, () -> IotServer.refused.size() > refusedBefore));
            assertEquals("bad signature", IotServer.refused.get(refusedBefore));
            assertTrue("remote link closed", waitUntil(5000, () -> !SessionManager.INSTANCE.isRemoteSessionOpen()));
            assertTrue(!waitUntil(3000, uav::isOnline));
            View dash = DroneHome.waitFor(UavDashboardFragment.class).requireView();
            assertEquals(View.VISIBLE, dash.findViewById(R.id.tv_offline).getVisibility());
            assertTrue(SurveyHomeTest.homeFragment(DroneHome.home).isAdded());
        } finally {
            System.setProperty("geosurvey.iot.clientSecret", secret);
        }
    }
}
