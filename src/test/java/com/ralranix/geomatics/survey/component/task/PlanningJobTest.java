package com.ralranix.geomatics.survey.component.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralranix.geomatics.repository.interfaces.KMLFilePathEvent;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.component.task.planning.AddressSearchFragment;
import com.ralranix.geomatics.survey.component.task.planning.InspectionFragment;
import com.ralranix.geomatics.survey.component.task.planning.PlaningFragment;
import com.ralranix.geomatics.ui.view.NumberNamedView;
import com.ralranix.geomatics.ui.view.TextNamedView;
import com.ralranix.geomatics.utils.Bus;
import com.ralranix.nofly.NoFly;
import com.ralranix.nofly.model.NoFlyArea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import loopback.cloud.CloudStub;
import loopback.cloud.ImageEndpoints;
import loopback.cloud.MissionEndpoints;
import loopback.cloud.NoFlyEndpoints;

/** Task planning: the project type sheet opens the planning type screen, then the planner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanningJobTest {
    private static final List<JsonObject> ZONES = new ArrayList<>();

    /** New project: projects, add, RGB survey, area; KML import, area/photos/time computed by the code, address search, saved to the cloud. */
    @Test
    public void planningImportsKmlComputesAndSaves() throws Exception {
        MissionHost host = MissionHost.home();
        PlaningFragment planning = (PlaningFragment) host.plan(host.menu(R.id.btn_module_contracts), R.string.surveytask_rgb_survey, R.id.iv_type_normal);
        View root = planning.requireView();
        NumberNamedView area = root.findViewById(R.id.tv_area_size);
        importKml(root);
        // 200 m x 300 m is 6 ha (default area unit), counted by the code from the imported ring.
        assertEquals(6.0, Double.parseDouble(text(area, R.id.tv_value).replace(",", "")), 0.3);

        // Address search (Bing's place search on an English device) centres the map and sets the marker.
        JsonObject place = new JsonObject();
        place.addProperty("name", "Bell Tower, Xi'an");
        place.addProperty("lat", 34.2610);
        place.addProperty("lng", 108.9423);
        CloudStub.table(MissionEndpoints.PLACES).add(place);
        root.findViewById(R.id.btn_search).performClick();
        assertTrue(MissionHost.await(5, () -> host.top() instanceof AddressSearchFragment));
        View search = host.top().requireView();
        ((EditText) search.findViewById(R.id.search_view)).setText("bell tower");
        search.findViewById(R.id.btn_search).performClick();
        assertTrue(MissionHost.await(10, () -> host.top() == planning && planning.getPositionMarker().isEnabled()));
        assertEquals(34.2610, planning.getPositionMarker().getPosition().getLatitude(), 1e-6);
        assertEquals(108.9423, planning.getPositionMarker().getPosition().getLongitude(), 1e-6);

        root.findViewById(R.id.btn_save).performClick();
        Dialog named = ShadowDialog.getLatestDialog();
        EditText name = find(named.getWindow().getDecorView(), EditText.class);
        name.setText("Orchard 7");
        clickText(named.getWindow().getDecorView(), host.activity.getString(R.string.base_button_ok));
        assertTrue(MissionHost.await(10, () -> CloudStub.table(MissionEndpoints.BLOCKS).stream()
                .anyMatch(b -> b.toString().contains("_001"))));
        JsonObject saved = CloudStub.table(MissionEndpoints.CONTRACTS).stream()
                .filter(r -> r.get("name").getAsString().equals("Orchard 7")).findFirst().get();
        assertEquals(1, saved.get("block_count").getAsInt());
        assertEquals(0, saved.get("planning_type").getAsInt());
        assertEquals(1, saved.get("project_type").getAsInt());
        // Saved, the planner closes: its view (and map) leave the window once the pop has run.
        assertTrue(MissionHost.await(5, () -> !root.isAttachedToWindow()));
    }

    /** Error path: an area planned inside a zone the no-fly server serves is refused with the planner's message; no name is asked. */
    @Test
    public void areaInNoFlyZoneIsRefused() throws Exception {
        long zone = noFlyZone(34.2013, 108.901, 500);
        MissionHost host = MissionHost.home();
        awaitZone(zone);
        View root = host.plan(host.menu(R.id.btn_module_contracts), R.string.surveytask_rgb_survey, R.id.iv_type_normal).requireView();
        importKml(root);
        root.findViewById(R.id.btn_save).performClick();
        MissionHost.idle();
        assertTrue(MissionHost.texts(ShadowToast.getLatestToast().getView()).contains(host.activity.getString(R.string.route_create_error_in_the_nofly_area)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Inspection planning (projects, add, RGB survey, Inspection): its HD layer draws the image service's signed tiles of the user's tasks (each 200), the result's colour over the user's task; a KML import draws its line. */
    @Test
    public void inspectionHdLayerOverUsersTask() throws Exception {
        MissionHost host = MissionHost.home();
        JsonObject task = new JsonObject();
        task.addProperty("uuid", "task-hd");
        task.addProperty("_user", MissionHost.userGuid());
        task.addProperty("extent", "POLYGON((108.9 34.2, 108.91 34.2, 108.91 34.21, 108.9 34.21, 108.9 34.2))");
        CloudStub.table(MissionEndpoints.TASKS).add(task);
        View root = host.plan(host.menu(R.id.btn_module_contracts), R.string.surveytask_rgb_survey, R.id.iv_type_inspect).requireView();
        assertTrue(host.top() instanceof InspectionFragment);
        MapView map = find(root.findViewById(R.id.fl_map), MapView.class);
        map.getController().setZoom(16.0);
        map.getController().setCenter(new GeoPoint(34.205, 108.905));
        String tiles = "/data/hmapV2/private/" + MissionHost.userGuid() + "/";
        assertTrue(MissionHost.await(15, () -> {
            draw(root);
            List<CloudStub.Call> asked = CloudStub.calls().stream().filter(c -> c.path.startsWith(tiles)).collect(Collectors.toList());
            return !asked.isEmpty() && asked.stream().allMatch(c -> c.status == 200 && c.query.containsKey("signature"))
                    && map.getOverlays().stream().anyMatch(o -> o instanceof TilesOverlay
                    && MissionHost.drawnAt(map, o, 34.205, 108.905) == ImageEndpoints.HD.getRGB());
        }));
        // A picked KML ring becomes the inspection line, its five points as the file gives them.
        InspectionFragment inspection = (InspectionFragment) host.top();
        Bus.INSTANCE.postSticky(new KMLFilePathEvent(kmlFile(RING).getPath()));
        assertTrue(MissionHost.await(10, () -> inspection.getInspectOverlay().getBoundPoints().size() == 5));
        assertEquals(108.902174, inspection.getInspectOverlay().getBoundPoints().get(1).getLongitude(), 1e-9);
    }

    /** KML coordinates written as "lon,lat" without an altitude are imported: the same ring counts the same 6 ha. */
    @Test
    public void kmlWithoutAltitudesIsImported() throws Exception {
        MissionHost host = MissionHost.home();
        View root = host.plan(host.menu(R.id.btn_module_contracts), R.string.surveytask_rgb_survey, R.id.iv_type_normal).requireView();
        importKml(root, "108.900000,34.200000 108.902174,34.200000 108.902174,34.202703 108.900000,34.202703 108.900000,34.200000");
        assertEquals(6.0, Double.parseDouble(text(root.findViewById(R.id.tv_area_size), R.id.tv_value).replace(",", "")), 0.3);
    }

    @After
    public void noZones() {
        takeZones();
    }

    /** Serves a no-fly circle, newer than the phone's areas: the home takes it as it resumes (its no-fly download). */
    static long noFlyZone(double lat, double lng, double radius) {
        JsonObject zone = new JsonObject();
        zone.addProperty("id", 9100 + ZONES.size());
        zone.addProperty("type", NoFlyArea.TYPE_CIRCLE);
        zone.addProperty("lat", lat);
        zone.addProperty("lng", lng);
        zone.addProperty("radius", radius);
        zone.addProperty("version", NoFly.INSTANCE.getManager().getVersion() + 1);
        CloudStub.table(NoFlyEndpoints.AREAS).add(zone);
        ZONES.add(zone);
        return zone.get("id").getAsLong();
    }

    static void awaitZone(long id) {
        assertTrue("no-fly zone downloaded", MissionHost.await(15, () -> NoFly.INSTANCE.getManager().getArea(id) != null));
    }

    /** Takes the served zones away, and the phone back to its bundled areas (the no-fly manager outlives a test). */
    static void takeZones() {
        CloudStub.table(NoFlyEndpoints.AREAS).removeAll(ZONES);
        ZONES.clear();
        NoFly.INSTANCE.getManager().resetDatabase();
        NoFly.INSTANCE.install(RuntimeEnvironment.getApplication());
    }

    /** A KML ring of about 200 m x 300 m near Xi'an. */
    static final String RING = "108.900000,34.200000,0 108.902174,34.200000,0 108.902174,34.202703,0 108.900000,34.202703,0 108.900000,34.200000,0";

    /** Imports the ring, as the home screen passes a picked file, and waits for the computed numbers. */
    static void importKml(View root) throws Exception {
        importKml(root, RING);
    }

    static File kmlFile(String coords) throws Exception {
        File kml = File.createTempFile("area", ".kml");
        Files.write(kml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document><Placemark><Polygon><outerBoundaryIs><LinearRing><coordinates>"
                + coords + "</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark></Document></kml>").getBytes(StandardCharsets.UTF_8));
        return kml;
    }

    static void importKml(View root, String coords) throws Exception {
        Bus.INSTANCE.postSticky(new KMLFilePathEvent(kmlFile(coords).getPath()));
        TextNamedView time = root.findViewById(R.id.tv_time);
        NumberNamedView photos = root.findViewById(R.id.tv_photo_size);
        assertTrue("KML ring imported", MissionHost.await(10, () -> {
            draw(root);
            return !"N/A".equals(text(time, R.id.tv_text)) && !"0".equals(text(photos, R.id.tv_value));
        }));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void draw(View root) {
        MissionHost.idle();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
    }

    /** The row (a clickable ancestor) holding a text view with [text]. */
    static View rowWithText(View root, String text) {
        TextView t = findText(root, text);
        View v = t;
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    static void clickText(View root, String text) {
        View v = rowWithText(root, text);
        if (v == null) throw new AssertionError("nothing clickable shows " + text);
        v.performClick();
        MissionHost.idle();
    }

    static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
