package com.ralranix.geomatics.survey.component.task;

import static org.junit.Assert.assertEquals;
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
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum;
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.component.task.planning.AddressSearchFragment;
import com.ralranix.geomatics.survey.component.task.planning.PlaningFragment;
import com.ralranix.geomatics.ui.view.NumberNamedView;
import com.ralranix.geomatics.ui.view.TextNamedView;
import com.ralranix.geomatics.utils.Bus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import loopback.cloud.CloudStub;
import loopback.cloud.MissionEndpoints;

/** Task planning: the project type sheet opens the planning type screen, then the planner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanningJobTest {

    /** New project: planning type, KML import, area/photos/time computed by the code, address search, saved to the cloud. */
    @Test
    public void planningImportsKmlComputesAndSaves() throws Exception {
        // As the planning type screen starts it for "area" after the projects screen's first item
        // (RGB survey); that screen's top bar can't be built yet (QMUITopBarLayout needs androidx.core 1.5).
        PlaningFragment planning = new PlaningFragment();
        planning.setPlanningType(PlanningTypeEnum.NORMAL);
        planning.setProjectType(ProjectTypeEnum.values()[1]);
        MissionHost host = MissionHost.open(planning);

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
    }

    /** Imports a KML ring of about 200 m x 300 m near Xi'an, as the home screen passes a picked file, and waits for the computed numbers. */
    static void importKml(View root) throws Exception {
        File kml = File.createTempFile("area", ".kml");
        String coords = "108.900000,34.200000,0 108.902174,34.200000,0 108.902174,34.202703,0 108.900000,34.202703,0 108.900000,34.200000,0";
        Files.write(kml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document><Placemark><Polygon><outerBoundaryIs><LinearRing><coordinates>"
                + coords + "</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark></Document></kml>").getBytes(StandardCharsets.UTF_8));
        Bus.INSTANCE.postSticky(new KMLFilePathEvent(kml.getPath()));
        TextNamedView time = root.findViewById(R.id.tv_time);
        NumberNamedView photos = root.findViewById(R.id.tv_photo_size);
        assertTrue(MissionHost.await(10, () -> {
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
