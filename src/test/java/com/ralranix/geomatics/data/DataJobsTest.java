package com.ralranix.geomatics.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.ralranix.agri.map.core.overlay.IMapOverlay;
import com.ralranix.geomatics.data.ui.DataExportFragmentV2;
import com.ralranix.geomatics.data.ui.ImageViewFragment;
import com.ralranix.geomatics.data.ui.Map3DPreviewFragment;
import com.ralranix.geomatics.data.ui.MapDataFragment;
import com.ralranix.geomatics.data.ui.dialog.ExportFileListBottomDialogFragment;
import com.ralranix.geomatics.data.utils.ExportWorker;
import com.ralranix.geomatics.data.ui.QRCodeDialog;
import com.ralranix.geomatics.data.ui.TaskListFragment;
import com.ralranix.geomatics.data.ui.TaskShareRecordFragment;
import com.ralranix.geomatics.data.ui.dialog.Map2DMoreDialog;
import com.ralranix.geomatics.data.ui.dialog.Map3DMoreDialog;
import com.ralranix.geomatics.data.ui.dialog.Map3DSendDialog;
import com.ralranix.geomatics.data.ui.dialog.MapImageSendDialog;
import com.ralranix.geomatics.repository.database.data.DataManagerDatabase;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.DroneHome;
import com.ralranix.geomatics.survey.component.task.MissionHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import loopback.cloud.CloudStub;
import loopback.cloud.ImageEndpoints;
import loopback.cloud.MissionEndpoints;

/** The home drawer's "data": the cloud task list, sharing a task (QR code), share records, and a task's map results (export, 3D view, NDVI). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataJobsTest {

    /** The cloud holds tasks of this user and another; the list shows this user's, shares one as a QR code and lists the share. */
    @Test
    public void taskListShareAndRecords() throws Exception {
        MissionHost host = MissionHost.home();
        task("task-a", MissionHost.userGuid(), "Orchard 7 map");
        task("task-b", MissionHost.userGuid(), "River bank");
        task("task-c", "someone-else", "Someone else's farm");
        TaskListFragment list = (TaskListFragment) host.menu(R.id.btn_module_data);
        assertTrue(MissionHost.await(10, () -> MissionHost.texts(list.requireView()).contains("River bank")));
        List<String> shown = MissionHost.texts(list.requireView());
        assertTrue(shown.contains("Orchard 7 map"));
        assertFalse(shown.contains("Someone else's farm"));
        assertEquals(2, (int) java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> DataManagerDatabase.Companion.getInstance().taskDao().queryTask().size()).get());

        RecyclerView rv = list.requireView().findViewById(R.id.rv_task);
        View row = rowOf(rv, "Orchard 7 map");
        row.findViewById(R.id.ibtn_share).performClick();
        assertTrue(MissionHost.await(10, () -> dialog(host) != null));
        JsonObject share = CloudStub.table(MissionEndpoints.SHARES).get(0);
        assertTrue(share.get("tasks").toString().contains("task-a"));
        JsonObject link = CloudStub.table(MissionEndpoints.LINKS).get(0);
        assertTrue(link.get("keys").getAsString().contains(share.get("uuid").getAsString()));
        assertEquals("100", link.get("count_limit").getAsString());
        assertEquals(link.get("uid").getAsString(), dialog(host).getShareGuid());
        dialog(host).dismiss();
        MissionHost.idle();

        list.requireView().findViewById(5123).performClick();
        assertTrue(MissionHost.await(10, () -> host.top() instanceof TaskShareRecordFragment
                && String.join("|", MissionHost.texts(host.top().requireView())).contains("Orchard 7 map")));
    }

    /** Sharing a task posts its ShareData as JSON: the request names the JSON media type. */
    @Test
    public void taskShareIsPostedAsJson() throws Exception {
        MissionHost host = MissionHost.home();
        task("task-j", MissionHost.userGuid(), "Pasture");
        TaskListFragment list = (TaskListFragment) host.menu(R.id.btn_module_data);
        assertTrue(MissionHost.await(10, () -> MissionHost.texts(list.requireView()).contains("Pasture")));
        rowOf(list.requireView().findViewById(R.id.rv_task), "Pasture").findViewById(R.id.ibtn_share).performClick();
        assertTrue(MissionHost.await(10, () -> dialog(host) != null));
        CloudStub.Call share = CloudStub.calls().stream()
                .filter(c -> c.path.equals("/uav/data/authority/create")).findFirst().get();
        assertTrue(String.valueOf(share.header("Content-Type")).startsWith("application/json"));
    }

    /**
     * A task row opens its map results: the 2D export screen reads the task's detail from the cloud. Its more and
     * export sheets open; its 3D button opens the task's 3D map (the image service holds its point cloud), whose more
     * and send sheets open; back on the 2D map, an image exported before opens from the exports and its send sheet opens.
     */
    @Test
    public void taskOpensMapResults() throws Exception {
        MissionHost host = MissionHost.home();
        JsonObject t = task("task-m", MissionHost.userGuid(), "Hill survey");
        t.addProperty("extent", "POLYGON((108.9 34.2, 108.91 34.2, 108.91 34.21, 108.9 34.21, 108.9 34.2))");
        t.addProperty("_hasLaz", true);
        File exported = new File(ExportWorker.Companion.getBASE_DIR(), "export/Hill survey/Hill survey 1-1.png");
        exported.getParentFile().mkdirs();
        Files.write(exported.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        TaskListFragment list = (TaskListFragment) host.menu(R.id.btn_module_data);
        assertTrue(MissionHost.await(10, () -> MissionHost.texts(list.requireView()).contains("Hill survey")));
        rowOf(list.requireView().findViewById(R.id.rv_task), "Hill survey").performClick();
        assertTrue(MissionHost.await(10, () -> host.top() instanceof MapDataFragment));
        MapDataFragment data = (MapDataFragment) host.top();
        assertTrue(MissionHost.await(10, () -> data.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DataExportFragmentV2)));
        assertTrue(MissionHost.await(10, () -> CloudStub.calls().stream()
                .anyMatch(c -> "read".equals(c.query.get("act")) && "task-m".equals(c.query.get("taskUuid")))));

        // The map's more: its sheet opens and its close shuts it.
        View export = data.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof DataExportFragmentV2).findFirst().get().requireView();
        export.findViewById(R.id.btn_more).performClick();
        assertTrue(MissionHost.await(5, () -> sheet(host, Map2DMoreDialog.class) != null));
        sheet(host, Map2DMoreDialog.class).requireView().findViewById(R.id.btn_close).performClick();
        assertTrue(MissionHost.await(5, () -> sheet(host, Map2DMoreDialog.class) == null));
        // Export: the file type sheet; a picture with no ratio chosen is refused with the ratio hint.
        export.findViewById(R.id.btn_export).performClick();
        assertTrue(MissionHost.await(5, () -> sheet(host, ExportFileListBottomDialogFragment.class) != null));
        View types = sheet(host, ExportFileListBottomDialogFragment.class).requireView();
        types.findViewById(R.id.type_picture_layout).performClick();
        types.findViewById(R.id.btn_export).performClick();
        MissionHost.idle();
        assertTrue(MissionHost.texts(ShadowToast.getLatestToast().getView()).contains(host.activity.getString(R.string.map_hd_export_type_picture_title)));
        assertFalse(((RadioButton) types.findViewById(R.id.btn_export)).isChecked());
        sheet(host, ExportFileListBottomDialogFragment.class).dismiss();

        // 3D: the preview's more (the top bar's right button) and send sheets each open and close.
        export.findViewById(R.id.btn_switch_3d).performClick();
        assertTrue(MissionHost.await(10, () -> DroneHome.find(data.getChildFragmentManager(), Map3DPreviewFragment.class) != null));
        View map3d = DroneHome.find(data.getChildFragmentManager(), Map3DPreviewFragment.class).requireView();
        map3d.findViewById(20001).performClick();
        assertTrue(MissionHost.await(5, () -> sheet(host, Map3DMoreDialog.class) != null));
        sheet(host, Map3DMoreDialog.class).requireView().findViewById(R.id.btn_close).performClick();
        assertTrue(MissionHost.await(5, () -> sheet(host, Map3DMoreDialog.class) == null));
        map3d.findViewById(R.id.btn_send).performClick();
        assertTrue(MissionHost.await(5, () -> sheet(host, Map3DSendDialog.class) != null));
        sheet(host, Map3DSendDialog.class).requireView().findViewById(R.id.btn_close).performClick();
        assertTrue(MissionHost.await(5, () -> sheet(host, Map3DSendDialog.class) == null));

        // Back on 2D: the exports list the image; it opens, and its send sheet opens and closes.
        map3d.findViewById(R.id.btn_switch_2d).performClick();
        DataExportFragmentV2[] map2d = new DataExportFragmentV2[1];
        assertTrue(MissionHost.await(5, () -> (map2d[0] = DroneHome.find(data.getChildFragmentManager(), DataExportFragmentV2.class)) != null && map2d[0].getView() != null));
        map2d[0].requireView().findViewById(R.id.btn_files).performClick();
        MissionHost.idle();
        assertTrue(clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), exported.getName()));
        assertTrue(MissionHost.await(5, () -> host.top() instanceof ImageViewFragment));
        host.top().requireView().findViewById(20002).performClick();
        assertTrue(MissionHost.await(5, () -> sheet(host, MapImageSendDialog.class) != null));
        sheet(host, MapImageSendDialog.class).requireView().findViewById(R.id.btn_close).performClick();
        assertTrue(MissionHost.await(5, () -> sheet(host, MapImageSendDialog.class) == null));
    }

    /** Clicks the innermost clickable view under root that shows the text. */
    static boolean clickRow(View root, String text) {
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (clickRow(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        if (!root.hasOnClickListeners() || !MissionHost.texts(root).contains(text)) return false;
        root.performClick();
        return true;
    }

    /** The open sheet of that type over the home, or null. */
    static <T extends Fragment> T sheet(MissionHost host, Class<T> type) {
        for (Fragment f : host.activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    /** Export as a 1:1 picture: the stand-in keeps the request and renders the task's outline; the PNG is kept and counted. Then the task is gone at the service: the export's error. */
    @Test
    public void exportPictureIsKeptAndCounted() throws Exception {
        MissionHost host = home();
        outlined(task("task-e", MissionHost.userGuid(), "Orchard export"));
        deviceServices();
        DataExportFragmentV2 result = openResult(host, "Orchard export");
        exportPicture(host, result);
        Button files = result.requireView().findViewById(R.id.btn_files);
        assertTrue(MissionHost.await(30, () -> files.getVisibility() == View.VISIBLE
                && files.getText().toString().equals("1 " + host.activity.getString(R.string.data_exports))));
        JsonObject kept = CloudStub.table(ImageEndpoints.EXPORTS).get(0);
        assertEquals("task-e", kept.get("taskGuid").getAsString());
        assertEquals(1, kept.get("exportType").getAsInt());
        File[] pngs = new File(ExportWorker.Companion.getBASE_DIR(), "export/Orchard export").listFiles();
        assertEquals(1, pngs.length);
        BufferedImage png = ImageIO.read(pngs[0]);
        assertEquals(512, png.getWidth());
        assertEquals(512, png.getHeight());
        assertEquals(0xFFFFFF, png.getRGB(5, 5) & 0xFFFFFF);   // white around the task's outline

        CloudStub.table(MissionEndpoints.TASKS).clear();
        exportPicture(host, result);
        assertTrue(MissionHost.await(10, () -> ShadowToast.getLatestToast() != null && MissionHost.texts(ShadowToast.getLatestToast().getView())
                .contains(host.activity.getString(R.string.surverdata_export_failed) + "taskId null")));
    }

    /** The 3D button: a task with a LAZ file opens the view the stand-in created; one without says it has no 3D map. */
    @Test
    public void threeDViewForTaskWithLaz() {
        MissionHost host = home();
        outlined(task("task-3d", MissionHost.userGuid(), "Quarry 3D")).addProperty("_hasLaz", true);
        outlined(task("task-2d", MissionHost.userGuid(), "Flat field"));
        DataExportFragmentV2 result = openResult(host, "Quarry 3D");
        result.requireView().findViewById(R.id.btn_switch_3d).performClick();
        MapDataFragment data = (MapDataFragment) host.top();
        assertTrue(MissionHost.await(10, () -> child(data, Map3DPreviewFragment.class) != null));
        JsonObject view = CloudStub.table(ImageEndpoints.MAP_VIEWS).get(0);
        assertEquals("task-3d", view.get("taskUuid").getAsString());
        String url = child(data, Map3DPreviewFragment.class).getMap3dUrl();
        assertTrue(url, url.startsWith(CloudStub.start() + "mapView/view.html?id=" + view.get("id").getAsString()));
        com.tencent.smtt.sdk.WebView web = child(data, Map3DPreviewFragment.class).requireView().findViewById(R.id.x5_web_view);
        assertTrue(MissionHost.await(5, () -> url.equals(web.getUrl())));

        data.pop();
        MissionHost.idle();
        DataExportFragmentV2 flat = openResult(host, "Flat field");
        flat.requireView().findViewById(R.id.btn_switch_3d).performClick();
        assertTrue(MissionHost.await(10, () -> flat.getParentFragmentManager().findFragmentByTag("No3DMapDialog") != null));
        assertEquals(1, CloudStub.table(ImageEndpoints.MAP_VIEWS).size());
    }

    /**
     * A task's map result lays the image service's HD tiles of the task over its map, as does a second task elsewhere.
     * A multispectral task's NDVI switch lays the stand-in's NDVI tiles of the task over its map; an RGB task offers
     * none. Tiles of a task the service no longer holds are 404: the map keeps what it drew.
     */
    @Test
    public void ndviTilesOverMultispectralTask() {
        MissionHost host = home();
        JsonObject ms = outlined(task("task-ms", MissionHost.userGuid(), "Wheat NDVI"));
        ms.addProperty("cameraType", 2);
        JsonObject other = task("task-rgb", MissionHost.userGuid(), "Wheat RGB");
        other.addProperty("cameraType", 1);
        other.addProperty("extent", "POLYGON((109.5 34.5, 109.51 34.5, 109.51 34.51, 109.5 34.51, 109.5 34.5))");
        DataExportFragmentV2 result = openResult(host, "Wheat NDVI");
        hdResultDrawn(result, "task-ms", 34.205, 108.905);
        Switch ndvi = result.requireView().findViewById(R.id.sw_ndvi);
        assertEquals(View.VISIBLE, ndvi.getVisibility());
        ndvi.performClick();
        assertTrue(result.getMap().getOverlayManager().getTileOverlay("HD_LAND_NDVI_TILES_OVERLAY") != null);
        View map = result.requireView().findViewById(R.id.fl_map);
        assertTrue(MissionHost.await(15, () -> {
            draw(map);
            return CloudStub.calls().stream().anyMatch(c -> c.path != null && c.path.startsWith("/data/ndvi/task-ms/"));
        }));

        ((MapDataFragment) host.top()).pop();
        MissionHost.idle();
        DataExportFragmentV2 rgb = openResult(host, "Wheat RGB");
        assertEquals(View.GONE, rgb.requireView().findViewById(R.id.sw_ndvi).getVisibility());
        assertFalse(CloudStub.calls().stream().anyMatch(c -> c.path != null && c.path.startsWith("/data/ndvi/task-rgb/")));
        hdResultDrawn(rgb, "task-rgb", 34.505, 109.505);

        // The service no longer holds the task: the tiles of the next zoom are 404, and the layer keeps what it drew.
        CloudStub.table(MissionEndpoints.TASKS).remove(other);
        MapView view = (MapView) rgb.getMap().getView();
        int asked = hdTiles("task-rgb").size();
        view.getController().setZoom(view.getZoomLevelDouble() + 1);
        assertTrue(MissionHost.await(15, () -> {
            draw(view);
            List<CloudStub.Call> later = hdTiles("task-rgb").stream().skip(asked).collect(Collectors.toList());
            return later.stream().anyMatch(c -> c.status == 404) && later.stream().noneMatch(c -> c.status == 200);
        }));
        Overlay hd = (Overlay) rgb.getMap().getOverlayManager().getTileOverlay("HD_LAND_TILES_OVERLAY");
        assertEquals(ImageEndpoints.HD.getRGB(), MissionHost.drawnAt(view, hd, 34.505, 109.505));
        assertEquals(0, MissionHost.drawnAt(view, hd, 34.499, 109.499));
    }

    /** The result's HD layer is on its map and draws the task's tiles, each answered 200: the result's colour inside the outline (at lat, lng), clear just outside it. */
    static void hdResultDrawn(DataExportFragmentV2 result, String task, double lat, double lng) {
        IMapOverlay hd = result.getMap().getOverlayManager().getTileOverlay("HD_LAND_TILES_OVERLAY");
        assertTrue(hd != null && hd.isVisible());
        draw(result.requireView());
        MapView map = (MapView) result.getMap().getView();
        assertTrue(MissionHost.await(15, () -> !hdTiles(task).isEmpty() && hdTiles(task).stream().allMatch(c -> c.status == 200)
                && MissionHost.drawnAt(map, (Overlay) hd, lat, lng) == ImageEndpoints.HD.getRGB()
                && MissionHost.drawnAt(map, (Overlay) hd, lat - 0.006, lng - 0.006) == 0));
    }

    /** The image service's HD tiles of [task] asked so far. */
    static List<CloudStub.Call> hdTiles(String task) {
        return CloudStub.calls().stream().filter(c -> c.path.startsWith("/data/hmap/private/" + task + "/")).collect(Collectors.toList());
    }

    /** Signs in to the home screen; the image service holds no exports or map views yet. */
    static MissionHost home() {
        MissionHost host = MissionHost.home();
        CloudStub.table(ImageEndpoints.EXPORTS).clear();
        CloudStub.table(ImageEndpoints.MAP_VIEWS).clear();
        return host;
    }

    /** Opens the data list's row [name]: its map result, once the task's extent is on the map. */
    static DataExportFragmentV2 openResult(MissionHost host, String name) {
        TaskListFragment list = host.top() instanceof TaskListFragment ? (TaskListFragment) host.top()
                : (TaskListFragment) host.menu(R.id.btn_module_data);
        assertTrue(MissionHost.await(10, () -> MissionHost.texts(list.requireView()).contains(name)));
        rowOf(list.requireView().findViewById(R.id.rv_task), name).performClick();
        assertTrue(MissionHost.await(10, () -> host.top() instanceof MapDataFragment && host.top().getView() != null));
        MapDataFragment data = (MapDataFragment) host.top();
        assertTrue(MissionHost.await(10, () -> child(data, DataExportFragmentV2.class) != null
                && child(data, DataExportFragmentV2.class).getLandBound() != null));
        return child(data, DataExportFragmentV2.class);
    }

    /** The export button, the picture type, its 1:1 ratio, and the sheet's export button. */
    static void exportPicture(MissionHost host, DataExportFragmentV2 result) {
        result.requireView().findViewById(R.id.btn_export).performClick();
        assertTrue(MissionHost.await(10, () -> sheet(host) != null && sheet(host).getView() != null));
        View sheet = sheet(host).requireView();
        sheet.findViewById(R.id.type_picture_layout).performClick();
        sheet.findViewById(R.id.type_picture_1_layout).performClick();
        sheet.findViewById(R.id.btn_export).performClick();
        MissionHost.idle();
    }

    static ExportFileListBottomDialogFragment sheet(MissionHost host) {
        for (Fragment f : host.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExportFileListBottomDialogFragment && f.isAdded()) return (ExportFileListBottomDialogFragment) f;
        }
        return null;
    }

    static <T extends Fragment> T child(MapDataFragment data, Class<T> type) {
        for (Fragment f : data.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** The task's outline, a square of about 1 km, as the geo service gives its extent. */
    static JsonObject outlined(JsonObject task) {
        task.addProperty("extent", "POLYGON((108.9 34.2, 108.91 34.2, 108.91 34.21, 108.9 34.21, 108.9 34.2))");
        return task;
    }

    /**
     * The phone's network validated, as WorkManager's network constraint asks (Robolectric's
     * network is connected, not validated), and the download library's service as the system binds
     * it: its manifest (not merged into the app's here) runs it in a process of its own.
     */
    static void deviceServices() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated);
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
    }

    /** Lays out and draws [view] at 512 x 512, as a frame does: the map asks its tiles. */
    static void draw(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 512, 512);
        root.draw(new Canvas(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)));
    }

    static JsonObject task(String uuid, String user, String name) {
        JsonObject t = new JsonObject();
        t.addProperty("uuid", uuid);
        t.addProperty("_user", user);
        t.addProperty("name", name);
        t.addProperty("area", 12000.0);
        t.addProperty("address", "Xi'an");
        t.addProperty("status", 2);
        t.addProperty("type", 1);
        t.addProperty("createTime", 1700000000000L);
        t.addProperty("aerialTime", 1700000000000L);
        CloudStub.table(MissionEndpoints.TASKS).add(t);
        return t;
    }

    static QRCodeDialog dialog(MissionHost host) {
        for (Fragment f : host.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof QRCodeDialog) return (QRCodeDialog) f;
        }
        return null;
    }

    static View rowOf(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (MissionHost.texts(row).contains(text)) return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** A share the service refuses to cancel (it holds no such share any more) stays listed, and the failure is shown. */
    @Test
    public void refusedShareCancelKeepsTheRecord() throws Exception {
        MissionHost host = MissionHost.home();
        task("task-r", MissionHost.userGuid(), "Vineyard");
        TaskListFragment list = (TaskListFragment) host.menu(R.id.btn_module_data);
        assertTrue(MissionHost.await(10, () -> MissionHost.texts(list.requireView()).contains("Vineyard")));
        rowOf(list.requireView().findViewById(R.id.rv_task), "Vineyard").findViewById(R.id.ibtn_share).performClick();
        assertTrue(MissionHost.await(10, () -> dialog(host) != null));
        dialog(host).dismiss();
        MissionHost.idle();
        list.requireView().findViewById(5123).performClick();
        assertTrue(MissionHost.await(10, () -> host.top() instanceof TaskShareRecordFragment
                && MissionHost.texts(host.top().requireView()).stream().anyMatch(t -> t.contains("Vineyard"))));
        CloudStub.table(MissionEndpoints.SHARES).clear();
        RecyclerView records = host.top().requireView().findViewById(R.id.rv_record);
        records.getChildAt(0).findViewById(R.id.ibtnDelete).performClick();
        assertTrue(MissionHost.await(5, () -> sheet(host, com.ralranix.agri.base.widget.dialog.YesNoDialog.class) != null));
        sheet(host, com.ralranix.agri.base.widget.dialog.YesNoDialog.class).requireView().findViewById(R.id.btn_yes).performClick();
        String failed = host.activity.getString(R.string.data_manager_cancel_share_failed);
        assertTrue(MissionHost.await(10, () -> ShadowToast.getLatestToast() != null
                && MissionHost.texts(ShadowToast.getLatestToast().getView()).stream().anyMatch(t -> t.startsWith(failed))));
        assertTrue(MissionHost.texts(host.top().requireView()).stream().anyMatch(t -> t.contains("Vineyard")));
    }

    /** A point measured on the map is captioned latitude first, then longitude, each with its own value. */
    @Test
    public void measuredPointShowsItsLatitudeAndLongitude() {
        MissionHost host = home();
        outlined(task("task-p", MissionHost.userGuid(), "Point field"));
        DataExportFragmentV2 result = openResult(host, "Point field");
        MapView view = (MapView) result.getMap().getView();
        draw(view);
        com.ralranix.geomatics.data.map.PolygonOverlay point = new com.ralranix.geomatics.data.map.PolygonOverlay(result.getMap());
        point.setType(com.ralranix.geomatics.data.map.GeometryType.POINT);
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        point.draw(new Canvas(bitmap), view, false);
        point.onSingleTapConfirmed(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 200, 300, 0), view);
        List<String> drawn = new java.util.ArrayList<>();
        point.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                drawn.add(text);
            }
        }, view, false);
        org.osmdroid.api.IGeoPoint p = view.getProjection().fromPixels(200, 300);
        assertEquals(java.util.Collections.singletonList(host.activity.getString(R.string.surveydata_latitude) + p.getLatitude() + ", "
                + host.activity.getString(R.string.surveydata_longitude) + p.getLongitude()), drawn);
    }
}
