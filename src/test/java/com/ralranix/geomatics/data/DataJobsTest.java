package com.ralranix.geomatics.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralranix.geomatics.data.ui.DataExportFragmentV2;
import com.ralranix.geomatics.data.ui.MapDataFragment;
import com.ralranix.geomatics.data.ui.QRCodeDialog;
import com.ralranix.geomatics.data.ui.TaskListFragment;
import com.ralranix.geomatics.data.ui.TaskShareRecordFragment;
import com.ralranix.geomatics.repository.database.data.DataManagerDatabase;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.component.task.MissionHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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

    /** A task row opens its map results: the 2D export screen reads the task's detail from the cloud. */
    @Test
    public void taskOpensMapResults() {
        MissionHost host = MissionHost.home();
        JsonObject t = task("task-m", MissionHost.userGuid(), "Hill survey");
        t.addProperty("extent", "POLYGON((108.9 34.2, 108.91 34.2, 108.91 34.21, 108.9 34.21, 108.9 34.2))");
        TaskListFragment list = (TaskListFragment) host.menu(R.id.btn_module_data);
        assertTrue(MissionHost.await(10, () -> MissionHost.texts(list.requireView()).contains("Hill survey")));
        rowOf(list.requireView().findViewById(R.id.rv_task), "Hill survey").performClick();
        assertTrue(MissionHost.await(10, () -> host.top() instanceof MapDataFragment));
        MapDataFragment data = (MapDataFragment) host.top();
        assertTrue(MissionHost.await(10, () -> data.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DataExportFragmentV2)));
        assertTrue(MissionHost.await(10, () -> CloudStub.calls().stream()
                .anyMatch(c -> "read".equals(c.query.get("act")) && "task-m".equals(c.query.get("taskUuid")))));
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
