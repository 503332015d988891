package com.ralranix.geomatics.survey.component.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.base.widget.dialog.YesNoDialog;
import com.ralranix.geomatics.repository.database.task.PrivateDB;
import com.ralranix.geomatics.repository.model.land.Land;
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum;
import com.ralranix.geomatics.repository.model.route.Route;
import com.ralranix.geomatics.repository.model.route.WayPoint;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.component.alarm.warningboard.Warning;
import com.ralranix.geomatics.survey.component.alarm.warningboard.WarningBoardFragment;
import com.ralranix.geomatics.survey.component.alarm.warningboard.WarningGroup;
import com.ralranix.geomatics.survey.component.alarm.warningboard.WarningStackAdapter;
import com.ralranix.geomatics.survey.component.flight.ContractManager;
import com.ralranix.geomatics.survey.component.flight.bottomsheet.InfoBottomSheetUavCamera;
import com.ralranix.geomatics.survey.component.flight.dashboard.UavDashboardFragment;
import com.ralranix.geomatics.survey.component.flight.TaskProgressFragment;
import com.ralranix.geomatics.survey.component.flight.route.AdvanceSettingsFragment;
import com.ralranix.geomatics.survey.component.flight.route.InspectRouteSettingsFragment;
import com.ralranix.geomatics.survey.component.flight.route.RouteSettingsFragment;
import com.ralranix.geomatics.survey.component.flight.route.RouteSpeedSettingsDialog;
import com.ralranix.geomatics.survey.component.flight.route.RouteStarterConfirmDialog;
import com.ralranix.geomatics.survey.component.uavmanager.UavManager;
import com.ralranix.geomatics.survey.model.event.CreateRouteEvent;
import com.ralranix.geomatics.survey.model.uav.Uav;
import com.ralranix.geomatics.survey.utils.uav.TaskStatusUtil;
import com.ralranix.geomatics.survey.view.SeekBarAdvancedView;
import com.ralranix.agri.common.utils.FloatFormat;
import com.ralranix.geomatics.survey.view.SlideToUnlockView;
import com.ralranix.geomatics.utils.Bus;
import com.ralranix.geomatics.utils.sp.SettingHelper;

import com.blankj.utilcode.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import loopback.cloud.CloudStub;
import loopback.cloud.ElevationEndpoints;
import loopback.cloud.MissionEndpoints;
import com.ralranix.geomatics.survey.DroneHome;
import loopback.drone.DroneStub;
import loopback.drone.SurveyCamera;

/** Route and mission, progress and alarms: a planned land flown by the drone stand-in from the linked home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlightJobsTest {
    /** UavManager's first emulator UAV. */
    static final String SN = "217000000001";
    private MissionHost home;

    @After
    public void tearDown() {
        SurveyCamera.remove();
        PlanningJobTest.takeZones();
        // The home's observer stops the session, so the next test binds the Emu port again.
        if (home != null && !home.activity.isFinishing()) ReflectionHelpers.callInstanceMethod(Activity.class, home.activity, "performPause");
    }

    /**
     * The route settings build the route; the confirmation's slide uploads it (config, waypoints) and takes off on it.
     * The upload starts the land's survey with the cloud, which keeps it, and gives the survey camera the land's secret.
     */
    @Test
    public void routeIsBuiltUploadedAndStarted() throws Exception {
        Fragment built = routeSettings(PlanningTypeEnum.NORMAL, false);
        speedAndHelp(built);
        assertTrue(MissionHost.await(15, () -> route(built) != null && built.requireView().findViewById(R.id.btn_start_task).isEnabled()));
        Route route = route(start(built));
        List<WayPoint> points = route.getAllPoints();
        assertTrue(points.size() > 2);
        assertEquals(points.size(), DroneStub.state().waypoints.size());
        for (WayPoint p : points) {
            ByteBuffer w = ByteBuffer.wrap(DroneStub.state().waypoints.get(p.index)).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals((int) (p.longitude * 1e7), w.getInt(1));
            assertEquals((int) (p.latitude * 1e7), w.getInt(5));
        }
        // The route config names the route (custom block: task, land, route id) and its point count.
        ByteBuffer config = ByteBuffer.wrap(DroneStub.state().routeConfig).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(route.id, config.getInt(8));
        assertEquals(points.size(), config.get(16) & 0xFF);
        assertEquals(route.land_name, new String(SurveyCamera.routeConfig, 2, route.land_name.length(), "UTF-8"));
        assertEquals(7, DroneStub.last(6).data[0]);   // take-off on the route
        com.google.gson.JsonObject survey = CloudStub.table(MissionEndpoints.SURVEYS).get(0);
        assertEquals(route.land_uid, survey.get("taskUuid").getAsString());
        assertEquals(route.land_name, survey.getAsJsonObject("uavInfo").get("landID").getAsString());
        assertEquals(route.land.getConfig().getTargetResolution(), survey.getAsJsonObject("uavInfo").get("resolution").getAsInt());
        // Camera command 29 (encrypt key): flag 1, then the 16 bytes of the secret the cloud gave the land when it was saved.
        byte[] key = DroneStub.state().other.get(SurveyCamera.TO_FROM + ":29");
        String secret = CloudStub.table(MissionEndpoints.BLOCKS).get(0).get("secret").getAsString();
        assertEquals(1, key[0] | key[1] << 8);
        assertEquals(secret, String.format("%032x", new java.math.BigInteger(1, java.util.Arrays.copyOfRange(key, 2, 18))));
    }

    /**
     * The flown route's progress (current point, flown share, photos) follows the drone's reports; an FC error it
     * reports is put on the warning board and taken off when it clears. The dashboard's camera sheet shows the land's photo
     * count on the camera's card (the route's shots).
     */
    @Test
    public void progressAndAlarmFollowTheDrone() throws Exception {
        startRoute(PlanningTypeEnum.NORMAL, false);
        Uav uav = UavManager.INSTANCE.getUavBySn(SN);
        // The drone's route report names the uploaded route; the app follows its current point and computes the flown share.
        assertTrue(MissionHost.await(20, () -> uav.getTaskData().getRoute() != null && uav.getTaskData().getCurrentPoint() >= 2
                && TaskStatusUtil.INSTANCE.getTaskProgress(uav) > 0));
        assertTrue(SurveyCamera.photos > 0);

        // Error 9 (forced landing, low battery) in command 0x19's FlightState, read on each data pass.
        DroneStub.state().flightError = 9;
        RecyclerView board = DroneHome.find(home.activity.getSupportFragmentManager(), WarningBoardFragment.class).requireView().findViewById(R.id.rv_error_stack);
        String alarm = home.activity.getString(R.string.fc_error_9);
        assertTrue("FC error " + uav.getFcData().getFlightError(), MissionHost.await(10, () -> boardShows(board, alarm)));
        DroneStub.state().flightError = 0;
        assertTrue(MissionHost.await(10, () -> !boardShows(board, alarm)));

        DroneHome.find(home.activity.getSupportFragmentManager(), UavDashboardFragment.class).requireView().findViewById(R.id.layout_camera).performClick();
        String label = home.activity.getString(R.string.survey_camera_state_sdcard_photo_count);
        assertTrue(MissionHost.await(30, () -> {
            InfoBottomSheetUavCamera sheet = DroneHome.find(home.activity.getSupportFragmentManager(), InfoBottomSheetUavCamera.class);
            List<String> shown = MissionHost.texts(sheet == null ? null : sheet.getView());
            int at = shown.indexOf(label);
            return at >= 0 && at + 1 < shown.size() && shown.get(at + 1).equals(String.valueOf(SurveyCamera.photos));
        }));
    }

    /** The board's list (the warning groups its adapter shows) holds a warning with that message. */
    private static boolean boardShows(RecyclerView board, String message) {
        for (WarningGroup g : ((WarningStackAdapter) board.getAdapter()).getGroups()) {
            for (Warning w : g.getItems()) if (message.equals(w.getMessage())) return true;
        }
        return false;
    }

    /** A land planned as an inspection opens the inspection route screen; its start uploads the route and takes off on it. */
    @Test
    public void inspectionRouteIsUploadedAndStarted() throws Exception {
        Route route = route(startRoute(PlanningTypeEnum.INSPECT, false));
        List<WayPoint> points = route.getAllPoints();
        // All points uploaded, the inspection's last one ending the route (type 7); take-off sent.
        assertEquals(points.size(), DroneStub.state().waypoints.size());
        assertEquals(7, DroneStub.state().waypoints.get(points.get(points.size() - 1).index)[12]);
        assertEquals(7, DroneStub.last(6).data[0]);
    }

    /**
     * A multispectral camera's init where the route starts (the drone held there): the progress
     * panel shows its steps (hover sent, photo, init); the Emu link does not carry the camera's
     * send-file config, so the try fails and the panel goes.
     */
    @Test
    public void multispectralInitShowsProgressThenFails() throws Exception {
        start(noUploadHelp(routeSettings(PlanningTypeEnum.NORMAL, true)));
        DroneStub.State s = DroneStub.state();
        View panel = DroneHome.find(home.activity.getSupportFragmentManager(), TaskProgressFragment.class).requireView();
        View root = panel.findViewById(R.id.cl_root);
        TextView msg = panel.findViewById(R.id.tv_process_msg);
        assertTrue(MissionHost.await(20, () -> root.getVisibility() == View.VISIBLE && shows(msg, R.string.uav_op_hover) && s.flightMode == 6));
        int shots = photoCommands();
        assertTrue(MissionHost.await(10, () -> shows(msg, R.string.task_progress_event_capturing)));
        assertTrue(MissionHost.await(5, () -> photoCommands() > shots));
        assertTrue(MissionHost.await(12, () -> shows(msg, R.string.task_progress_event_init)));
        // The send-file config's tries time out (about 12 s): the task fails and the panel goes.
        assertTrue(MissionHost.await(30, () -> root.getVisibility() == View.GONE));
    }

    private boolean shows(TextView msg, int text) {
        return home.activity.getString(text).equals(msg.getText().toString());
    }

    /** Camera command 2 (take photo) received. */
    private static int photoCommands() {
        int n = 0;
        for (DroneStub.Request r : DroneStub.received()) if (r.toFrom == SurveyCamera.TO_FROM && r.id == 2) n++;
        return n;
    }

    private static Route route(Fragment settings) {
        return ReflectionHelpers.callInstanceMethod(settings, "getRoute");
    }

    /** Error path: a route asked for a UAV that is not online is refused with the map's message. */
    @Test
    public void routeForOfflineUavIsRefused() {
        home = MissionHost.home();
        SettingHelper.INSTANCE.setAPPEmulatorEnable(true);   // the emulator UAVs listed; the home's link not restarted on Emu
        UavManager.INSTANCE.load();
        UavManager.INSTANCE.deploy(SN);
        Uav uav = UavManager.INSTANCE.getUavBySn(SN);
        Bus.INSTANCE.post(new CreateRouteEvent(new Land("p-1", "p-1-land-1"), uav));
        MissionHost.idle();
        assertTrue(MissionHost.texts(ShadowToast.getLatestToast().getView()).contains(home.activity.getString(R.string.main_uav_task_create_msg_4)));
        assertEquals(null, DroneHome.find(home.activity.getSupportFragmentManager(), RouteSettingsFragment.class));
    }

    /** Error path: a route for a UAV standing in a zone the no-fly server serves is refused with the map's message. */
    @Test
    public void routeForUavInNoFlyZoneIsRefused() {
        DroneStub.start();
        DroneStub.reset();
        DroneStub.state().latitude = 341995000;
        DroneStub.state().longitude = 1088995000;
        long zone = PlanningJobTest.noFlyZone(34.1995, 108.8995, 500);
        home = MissionHost.home();
        Uav uav = link();
        PlanningJobTest.awaitZone(zone);
        assertTrue("UAV online where it stands", MissionHost.await(15, () -> uav.isOnline() && uav.getFcData().getLatitude() > 34));
        Bus.INSTANCE.post(new CreateRouteEvent(new Land("p-1", "p-1-land-1"), uav));
        MissionHost.idle();
        assertTrue(MissionHost.texts(ShadowToast.getLatestToast().getView()).contains(uav.getName() + home.activity.getString(R.string.route_create_error_in_the_nofly_area)));
        assertEquals(null, DroneHome.find(home.activity.getSupportFragmentManager(), RouteSettingsFragment.class));
    }

    /**
     * Terrain following: sonar on at 150 m (GSD 3.3 cm/px) over ground the cloud stand-in holds, rising
     * eastward; the start builds the height file from the stand-in's DEM, which the drone gets (H.GO, its CRC
     * the route's id in route mode 128) before it flies the route. Each point's height in the file is the
     * ground under it above the drone's altitude.
     */
    @Test
    public void terrainFollowingRouteTakesItsHeightsFromTheDem() throws Exception {
        CloudStub.table(ElevationEndpoints.TERRAIN).clear();
        ElevationEndpoints.terrain(108.85, 34.15, 108.95, 34.25, 400, 5000, 0);
        Fragment settings = routeSettings(PlanningTypeEnum.NORMAL, false);
        Route route = terrainFollowing(settings);
        start(settings);
        DroneStub.State s = DroneStub.state();
        assertTrue(MissionHost.await(20, () -> "H.GO".equals(s.installedPath)));
        byte[] file = s.installedData;
        assertEquals(128, s.routeConfig[18] & 0xFF);
        assertEquals(((file[file.length - 2] & 0xFF) + (file[file.length - 1] & 0xFF)) & 0xFF, s.routeConfig[19] & 0xFF);
        ByteBuffer h = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        double ref = h.getInt(20) / 100.0;
        int heights = h.getInt(48);
        List<WayPoint> points = route.getAllPoints();
        assertEquals(points.size(), h.getShort(6));
        for (int i = 0; i < points.size(); i++) {
            double ground = 400 + 5000 * (points.get(i).longitude - 108.85);
            int sample = h.getShort(64 + 2 * i) & 0xFFFF;
            assertEquals("point " + i, ground - ref, h.getShort(heights + 4 * sample) / 10.0, 0.2);
        }
    }

    /** Error path: the same route where the cloud stand-in holds no terrain: the start fails with the app's message. */
    @Test
    public void terrainFollowingWithoutTerrainFails() throws Exception {
        CloudStub.table(ElevationEndpoints.TERRAIN).clear();
        Fragment settings = routeSettings(PlanningTypeEnum.NORMAL, false);
        terrainFollowing(settings);
        settings.requireView().findViewById(R.id.btn_start_task).performClick();
        String failed = home.activity.getString(R.string.surveymain_failed_imitation) + "获取dem失败";
        assertTrue(MissionHost.await(15, () -> ShadowToast.getLatestToast() != null
                && MissionHost.texts(ShadowToast.getLatestToast().getView()).contains(failed)));
        assertEquals(null, DroneHome.find(settings.getChildFragmentManager(), RouteStarterConfirmDialog.class));
        assertEquals(null, DroneStub.state().installedPath);
    }

    /** The advance settings: GSD 3.3 cm/px (150 m) by its slider, the sonar switch on and its warning confirmed; the route rebuilt. */
    private static Route terrainFollowing(Fragment settings) {
        settings.requireView().findViewById(R.id.ibtn_advance).performClick();
        AdvanceSettingsFragment[] advance = new AdvanceSettingsFragment[1];
        assertTrue(MissionHost.await(5, () -> (advance[0] = DroneHome.find(settings.getChildFragmentManager(), AdvanceSettingsFragment.class)) != null
                && advance[0].getView() != null));
        SeekBarAdvancedView gsd = advance[0].requireView().findViewById(R.id.sb_gsd);
        SeekBar bar = PlanningJobTest.find(gsd, SeekBar.class);
        bar.setProgress(gsd.convertBack(33));
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onStopTrackingTouch(bar);
        advance[0].requireView().findViewById(R.id.sw_height_sonar).performClick();
        YesNoDialog[] ask = new YesNoDialog[1];
        assertTrue(MissionHost.await(5, () -> {
            for (Fragment f : settings.getChildFragmentManager().getFragments()) if (f instanceof YesNoDialog && f.getView() != null) ask[0] = (YesNoDialog) f;
            return ask[0] != null;
        }));
        ask[0].requireView().findViewById(R.id.btn_yes).performClick();
        assertTrue(MissionHost.await(15, () -> route(settings) != null && route(settings).isDEMOpen()
                && settings.requireView().findViewById(R.id.btn_start_task).isEnabled()));
        assertEquals(150, route(settings).config.getFlightHeight(), 0.1);
        return route(settings);
    }

    /**
     * Plans a land from the drawer's projects (add, survey type, planning type; the planner's KML import, saved to the cloud; or an inspection's line),
     * links the home to the drone stand-in (its camera multispectral and the drone held where the
     * route starts, if asked), picks the project in the drawer's projects, drops the UAV on its land (the map's
     * drop posts CreateRouteEvent), confirms and slides to start; returns once the drone flies the route.
     */
    private Fragment startRoute(PlanningTypeEnum type, boolean multispectral) throws Exception {
        return start(routeSettings(type, multispectral));
    }

    /** As startRoute, up to the route settings with the route built. */
    private Fragment routeSettings(PlanningTypeEnum type, boolean multispectral) throws Exception {
        DroneStub.start();
        DroneStub.reset();
        SurveyCamera.install();
        DroneStub.State s = DroneStub.state();
        s.latitude = s.homeLatitude = 341995000;
        s.longitude = s.homeLongitude = 1088995000;
        s.satellites = 18;
        s.fixMode = 6;
        if (multispectral) {
            SurveyCamera.type = 7;
            s.holdPoint = 0;
        }
        long zone = PlanningJobTest.noFlyZone(34.22, 108.9, 500);   // 2 km north of the land and the UAV: both go on
        home = MissionHost.home();
        PlanningJobTest.awaitZone(zone);
        shadowOf(home.activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);

        boolean inspect = type == PlanningTypeEnum.INSPECT;
        // Projects, add, RGB (or multispectral) survey, then the planning type's area (or inspect) option.
        View root = home.plan(home.menu(R.id.btn_module_contracts), multispectral ? R.string.surveytask_multispectral_survey
                : R.string.surveytask_rgb_survey, inspect ? R.id.iv_type_inspect : R.id.iv_type_normal).requireView();
        if (inspect) mark(root);
        else PlanningJobTest.importKml(root);
        // An inspection is saved offline, so kept on the phone (the project sync skips inspections; a cloud save is not kept locally).
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        if (inspect) shadowOf(cm).setActiveNetworkInfo(null);
        root.findViewById(R.id.btn_save).performClick();
        View named = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        PlanningJobTest.find(named, EditText.class).setText("Orchard 8");
        PlanningJobTest.clickText(named, home.activity.getString(R.string.base_button_ok));
        assertTrue(MissionHost.await(10, () -> inspect ? !PrivateDB.Companion.getDatabase().contractDao().queryContracts().isEmpty()
                : CloudStub.table(MissionEndpoints.BLOCKS).size() == 1));
        shadowOf(cm).setActiveNetworkInfo(online);

        Uav uav = link();
        assertTrue("UAV, camera and battery online", MissionHost.await(15, () -> uav.isOnline() && uav.getModuleManager().isOnline(14)
                && uav.getCameraData().getCameraStatus() == 1 && uav.getBatteryData().getSoc() > 15));

        Fragment projects = home.menu(R.id.btn_module_contracts);
        assertTrue(MissionHost.await(15, () -> MissionJobsTest.findRow(projects.requireView().findViewById(R.id.rv_contracts), "Orchard 8") != null));
        // ContractManager's LiveData outlive a test: a value posted after the previous test's main looper was reset is
        // still pending there, and LiveData posts nothing more until it has run. The pending posts are dropped.
        for (String f : new String[]{"contract", "land", "lands"}) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(ContractManager.INSTANCE, f), "mPendingData",
                    ReflectionHelpers.getStaticField(androidx.lifecycle.LiveData.class, "NOT_SET"));
        }
        MissionJobsTest.rowOf(projects.requireView().findViewById(R.id.rv_contracts), "Orchard 8").performClick();
        assertTrue(MissionHost.await(30, () -> ContractManager.INSTANCE.getLandsLiveData().getValue() != null));
        Land land = ContractManager.INSTANCE.getLandsLiveData().getValue().get(0);
        // A long press on the UAV's dashboard card selects it (and starts the drag); its drop on the land posts CreateRouteEvent.
        DroneHome.find(home.activity.getSupportFragmentManager(), UavDashboardFragment.class).requireView().findViewById(R.id.linearLayout4).performLongClick();
        assertTrue(MissionHost.await(5, () -> UavManager.INSTANCE.getCurrentUav().getValue() == uav));
        Bus.INSTANCE.post(new CreateRouteEvent(land, uav));

        Class<? extends Fragment> screen = type == PlanningTypeEnum.INSPECT ? InspectRouteSettingsFragment.class : RouteSettingsFragment.class;
        Fragment[] settings = new Fragment[1];
        assertTrue(MissionHost.await(10, () -> (settings[0] = DroneHome.find(home.activity.getSupportFragmentManager(), screen)) != null));
        View start = settings[0].requireView().findViewById(R.id.btn_start_task);
        assertTrue("route built: " + ((TextView) settings[0].requireView().findViewById(R.id.tv_warning)).getText(), MissionHost.await(15, () -> route(settings[0]) != null && start.isEnabled()));
        return settings[0];
    }

    /** The built route's start, its confirmation and the slide; returns once the drone flies the route. */
    private Fragment start(Fragment built) throws Exception {
        Fragment[] settings = {built};
        DroneStub.State s = DroneStub.state();
        View start = settings[0].requireView().findViewById(R.id.btn_start_task);
        start.performClick();
        RouteStarterConfirmDialog[] confirm = new RouteStarterConfirmDialog[1];
        assertTrue(MissionHost.await(5, () -> (confirm[0] = DroneHome.find(settings[0].getChildFragmentManager(), RouteStarterConfirmDialog.class)) != null));
        View dialog = confirm[0].requireView();
        for (int id : new int[]{R.id.cb_confirm_1, R.id.cb_confirm_2, R.id.cb_confirm_battery}) ((CheckBox) dialog.findViewById(id)).setChecked(true);
        SlideToUnlockView slider = dialog.findViewById(R.id.btn_start);
        if (dialog.findViewById(R.id.ll_height_alert).getVisibility() == View.VISIBLE) {
            // Above 120 m the height alert is confirmed too: its box asks, Yes ticks it.
            dialog.findViewById(R.id.cb_height_alert).performClick();
            YesNoDialog[] ask = new YesNoDialog[1];
            // The confirmation's own question (an earlier test's map, still subscribed, may show another).
            assertTrue(MissionHost.await(5, () -> {
                for (Fragment f : settings[0].getChildFragmentManager().getFragments()) if (f instanceof YesNoDialog && f.getView() != null) ask[0] = (YesNoDialog) f;
                return ask[0] != null;
            }));
            ask[0].requireView().findViewById(R.id.btn_yes).performClick();
        }
        boolean ok = MissionHost.await(10, slider::isEnabled);
        StringBuilder why = new StringBuilder();
        for (String f : new String[]{"gnssCheckers", "cameraCheckers"}) {
            for (Object c : (List<?>) ReflectionHelpers.getField(confirm[0], f)) why.append(c.getClass().getSimpleName()).append('=').append((Object) ReflectionHelpers.callInstanceMethod(c, "isPass")).append(' ');
        }
        assertTrue("checks pass: " + why + MissionHost.texts(dialog), ok);
        // The user slides the thumb to the end.
        SeekBar seek = slider.findViewById(R.id.slider_seekbar);
        seek.setProgress(100);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        drag.onStopTrackingTouch(seek);
        assertTrue("take-off: " + MissionHost.texts(dialog), MissionHost.await(40, () -> s.airborne && s.flightMode == 7));
        return settings[0];
    }

    /** The emulator link: the setting on, the UAV deployed, the home paused and resumed (its session restarts on Emu). */
    private Uav link() {
        SettingHelper.INSTANCE.setAPPEmulatorEnable(true);
        UavManager.INSTANCE.load();
        UavManager.INSTANCE.deploy(SN);
        UavManager.INSTANCE.saveDeploys();
        ReflectionHelpers.callInstanceMethod(Activity.class, home.activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, home.activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
        return UavManager.INSTANCE.getUavBySn(SN);
    }

    /**
     * The speed's dialog (tapping the speed): its minus lowers the land's speed by 0.1 m/s. The advance settings: a
     * GSD dragged to its finest, an overlap (side, then front) dragged to its most each open their help popup, whose
     * close shuts it; each slider is dragged back after. Each change waits for the route it rebuilds.
     */
    private static void speedAndHelp(Fragment settings) {
        Route[] built = {route(settings)};
        Runnable rebuilt = () -> {
            assertTrue(MissionHost.await(15, () -> route(settings) != null && route(settings) != built[0]));
            built[0] = route(settings);
        };
        Land land = ((RouteSettingsFragment) settings).getLand();
        double speed = land.getConfig().getSpeed();
        settings.requireView().findViewById(R.id.tv_speed).performClick();
        MissionHost.idle();
        RouteSpeedSettingsDialog dialog = DroneHome.find(settings.getParentFragmentManager(), RouteSpeedSettingsDialog.class);
        dialog.requireView().findViewById(R.id.ibtn_reduce).performClick();
        rebuilt.run();
        assertEquals(speed - 0.1, land.getConfig().getSpeed(), 1e-6);
        assertEquals(FloatFormat.f1(land.getConfig().getSpeed()), ((TextView) dialog.requireView().findViewById(R.id.tv_value)).getText().toString());
        dialog.dismiss();

        settings.requireView().findViewById(R.id.ibtn_advance).performClick();
        MissionHost.idle();
        AdvanceSettingsFragment advance = DroneHome.find(settings.getChildFragmentManager(), AdvanceSettingsFragment.class);
        int[][] helps = {{R.id.sb_gsd, R.string.full_popup_gsd_text}, {R.id.sb_hor_overlap, R.string.full_popup_hoverlay_text},
                {R.id.sb_ver_overlap, R.string.full_popup_voverlay_text}};
        for (int[] h : helps) {
            SeekBar bar = advance.requireView().findViewById(h[0]).findViewById(R.id.seekbar);
            int was = bar.getProgress();
            drag(bar, h[0] == R.id.sb_gsd ? 0 : bar.getMax());
            rebuilt.run();
            closeHelp(advance, h[1]);
            drag(bar, was);
            rebuilt.run();
        }
        advance.requireView().findViewById(R.id.ibtn_back).performClick();
        MissionHost.idle();
    }

    /**
     * The help popup shows just its text (the GSD's also its range: the least, "to", the most), its don't-show box
     * and Close; Close shuts it.
     */
    private static void closeHelp(AdvanceSettingsFragment advance, int text) {
        PopupWindow help = ReflectionHelpers.getField(advance, "mPopup");
        assertTrue("help " + advance.getString(text), help != null && help.isShowing());
        List<String> shown = MissionHost.texts(help.getContentView());
        assertEquals(advance.getString(text), shown.get(0));
        assertEquals(text == R.string.full_popup_gsd_text ? 6 : 3, shown.size());
        assertEquals(java.util.Arrays.asList(advance.getString(R.string.full_popup_not_tips), advance.getString(R.string.base_close)),
                shown.subList(shown.size() - 2, shown.size()));
        help.getContentView().findViewById(R.id.btn_close).performClick();
        assertTrue(!help.isShowing());
    }

    /**
     * The advance settings of a multispectral land: a GSD dragged below 1.0 cm/px opens the no-upload help; dragged
     * back, the GSD help opens (the multispectral GSD is at most 3.0 cm/px). Each change waits for the route it rebuilds.
     */
    private static Fragment noUploadHelp(Fragment settings) {
        settings.requireView().findViewById(R.id.ibtn_advance).performClick();
        MissionHost.idle();
        AdvanceSettingsFragment advance = DroneHome.find(settings.getChildFragmentManager(), AdvanceSettingsFragment.class);
        SeekBarAdvancedView gsd = advance.requireView().findViewById(R.id.sb_gsd);
        SeekBar bar = gsd.findViewById(R.id.seekbar);
        int was = bar.getProgress();
        for (int[] step : new int[][]{{gsd.convertBack(9), R.string.full_popup_no_upload_text}, {was, R.string.full_popup_gsd_text}}) {
            Route built = route(settings);
            drag(bar, step[0]);
            assertTrue(MissionHost.await(15, () -> route(settings) != null && route(settings) != built));
            closeHelp(advance, step[1]);
        }
        advance.requireView().findViewById(R.id.ibtn_back).performClick();
        MissionHost.idle();
        return settings;
    }

    /** A person drags the bar to the progress and lets go. */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        l.onStopTrackingTouch(bar);
        MissionHost.idle();
    }

    /** Marks a three-point line in the inspection planner: the map centred on each point, Mark. */
    private static void mark(View root) {
        MapView map = PlanningJobTest.find(root, MapView.class);
        for (double[] p : new double[][]{{34.2, 108.9}, {34.2, 108.902}, {34.2027, 108.902}}) {
            map.getController().setCenter(new GeoPoint(p[0], p[1]));
            PlanningJobTest.draw(root);
            root.findViewById(R.id.btn_mark).performClick();
        }
    }

    /** The route upload's progress panel shows the step it is told and, on an error, offers Close in place of Cancel. */
    @Test
    public void uploadProgressPanelShowsTheStepAndTheError() {
        androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity)
                com.ralranix.geomatics.geosurvey.shell.StartScreen.open().activity();
        com.ralranix.geomatics.survey.component.flight.route.RouteUploadingProgressDialog panel =
                new com.ralranix.geomatics.survey.component.flight.route.RouteUploadingProgressDialog();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        panel.setMessage("Uploading waypoints");
        panel.setError(true);
        assertEquals("Uploading waypoints", ((TextView) panel.requireView().findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.VISIBLE, panel.requireView().findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.INVISIBLE, panel.requireView().findViewById(R.id.btn_cancel).getVisibility());
    }
}
