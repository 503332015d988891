package com.ralranix.geomatics.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralranix.geomatics.data.ui.DataExportFragmentV2;
import com.ralranix.geomatics.data.ui.ImageViewFragment;
import com.ralranix.geomatics.data.ui.Map3DPreviewFragment;
import com.ralranix.geomatics.data.ui.MapDataFragment;
import com.ralranix.geomatics.data.ui.QRCodeDialog;
import com.ralranix.geomatics.data.ui.TaskListFragment;
import com.ralranix.geomatics.data.ui.TaskShareRecordFragment;
import com.ralranix.geomatics.data.ui.dialog.ExportFileListBottomDialogFragment;
import com.ralranix.geomatics.data.ui.dialog.Map2DMoreDialog;
import com.ralranix.geomatics.data.ui.dialog.Map3DMoreDialog;
import com.ralranix.geomatics.data.ui.dialog.Map3DSendDialog;
import com.ralranix.geomatics.data.ui.dialog.MapImageSendDialog;
import com.ralranix.geomatics.data.utils.ExportWorker;
import com.ralranix.geomatics.repository.database.data.DataManagerDatabase;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.DroneHome;
import com.ralranix.geomatics.survey.component.task.MissionHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import loopback.cloud.CloudStub;
import loopback.cloud.MissionEndpoints;

/** The home drawer's "data": the cloud task list, sharing a task (QR code), share records, and a task's map results. */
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
        t.addProperty("hasLaz", true);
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
}
