/*
 * Checks the rules under project sync and the planner's save. It covers SyncProjectsTask's stored
 * position cursor and how a later sync applies new and deleted contracts. It covers saving a
 * planned project when the cloud is closed or answers 500, a resumed sync that ends on a server
 * error, and the address search under a zh-rCN locale. save writes one contract through the app's
 * cloud service, and sync runs SyncProjectsTask and waits for its success callback. CloudStub
 * records every request and takes per-route overrides, which the tests use to count requests or
 * make them fail.
 */
package com.ralranix.geomatics.survey.component.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.cloud.util.HostMapping;
import com.ralranix.geomatics.cloud.MobileAPI;
import com.ralranix.geomatics.cloud.model.cloud.CsContract;
import com.ralranix.geomatics.geosurvey.shell.Loopback;
import com.ralranix.geomatics.repository.database.ProfileUtil;
import com.ralranix.geomatics.repository.database.task.PrivateDB;
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum;
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.component.task.planning.AddressSearchFragment;
import com.ralranix.geomatics.survey.component.task.planning.PlaningFragment;
import com.ralranix.geomatics.survey.component.task.planning.PlaningTypeFragment;
import com.ralranix.geomatics.survey.component.task.utils.SyncProjectsTask;
import com.ralranix.geomatics.utils.JsonUtils;
import com.ralranix.geomatics.utils.executor.AbstractTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import loopback.cloud.CloudStub;
import loopback.cloud.MissionEndpoints;

/** Rules the project and planning jobs rest on: the sync cursor and deletions, saving offline, and the Baidu search path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionRulesTest {

    /** A full sync stores every project and keeps the cursor; the next sync fetches only newer ones and drops deleted ones. */
    @Test
    public void syncResumesFromCursorAndAppliesDeletes() throws Exception {
        // Only the host is needed here; the planning fragment is not touched again in this test.
        MissionHost.open(new PlaningFragment());
        String token = AccountManager.Companion.getInstance().getUser().getAccessToken();
        save(token, "p-1", "North field");
        save(token, "p-2", "South field");
        // true asks for a full sync: every contract is fetched and the position is stored.
        sync(true);
        assertNotNull(PrivateDB.Companion.getDatabase().contractDao().queryByGuid("p-2"));
        // The cursor is kept per user under SyncProjectsTask's object name and key, and reads 0
        // when never written.
        long cursor = ProfileUtil.INSTANCE.getLong(SyncProjectsTask.OBJECT_NAME, MissionHost.userGuid(), SyncProjectsTask.PROFILE_CONTRACTS_SYNC_POSITION, 0L);
        // _seq is the sequence CloudStub gives each stored row; p-2 was saved last, so its _seq is
        // what the full sync must leave as the cursor.
        long last = CloudStub.table(MissionEndpoints.CONTRACTS).stream()
                .filter(r -> r.get("guid").getAsString().equals("p-2")).findFirst().get().get("_seq").getAsLong();
        assertEquals(last, cursor);

        save(token, "p-3", "East field");
        // The delete is a form post carrying the contract guid as uid.
        okhttp3.FormBody body = new okhttp3.FormBody.Builder().add("uid", "p-1").build();
        MobileAPI.INSTANCE.getCloudService().deleteContract(token, body).execute();
        // Requests made before this point are skipped below, so the position check only sees the
        // incremental sync's requests.
        int before = CloudStub.calls().size();
        // false resumes from the stored cursor instead of fetching everything.
        sync(false);
        assertNotNull(PrivateDB.Companion.getDatabase().contractDao().queryByGuid("p-3"));
        // p-1 was stored by the first sync; its absence now shows the incremental sync applied the
        // cloud-side deletion.
        assertNull(PrivateDB.Companion.getDatabase().contractDao().queryByGuid("p-1"));
        // The position query must be the cursor as a decimal string, i.e. p-2's _seq.
        assertTrue(CloudStub.calls().subList(before, CloudStub.calls().size()).stream()
                .anyMatch(c -> c.path.equals("/app/c2000/v4/contract") && String.valueOf(last).equals(c.query.get("position"))));
    }

    /** When the cloud can't be reached, the planned project, its block and land are kept in the local database. */
    @Test
    public void saveWithoutCloudKeepsProjectLocally() throws Exception {
        // Planning and project types are set before the fragment is opened.
        PlaningFragment planning = new PlaningFragment();
        planning.setPlanningType(PlanningTypeEnum.NORMAL);
        planning.setProjectType(ProjectTypeEnum.NORMAL);
        MissionHost host = MissionHost.open(planning);
        View root = planning.requireView();
        // Gives the save a boundary to store; the single land awaited below comes from it.
        PlanningJobTest.importKml(root);
        // Pointed at Loopback.CLOSED only after the import, so the import itself is unaffected and
        // only the save meets a closed cloud.
        HostMapping.INSTANCE.point(Loopback.CLOSED);
        root.findViewById(R.id.btn_save).performClick();
        // Save asks for a project name in a dialog, taken here as the latest dialog shown.
        android.app.Dialog named = ShadowDialog.getLatestDialog();
        PlanningJobTest.find(named.getWindow().getDecorView(), EditText.class).setText("Offline plot");
        PlanningJobTest.clickText(named.getWindow().getDecorView(), host.activity.getString(R.string.base_button_ok));
        // The name typed in the dialog is how the stored contract is recognised.
        assertTrue(MissionHost.await(15, () -> PrivateDB.Companion.getDatabase().contractDao().queryContracts().stream()
                .anyMatch(c -> "Offline plot".equals(c.getName()))));
        // The first contract row is taken as the offline plot's, and its guid then finds the land.
        String guid = PrivateDB.Companion.getDatabase().contractDao().queryContracts().get(0).getGuid();
        // Awaited on its own, since the contract row appearing does not prove its land is written.
        assertTrue(MissionHost.await(5, () -> PrivateDB.Companion.getDatabase().landDataDao().queryByContractUid(guid).size() == 1));
    }

    /** When the cloud answers the project upload with HTTP 500, the planned project and its land are kept in the local database. */
    @Test
    public void failedContractUploadKeepsProjectLocally() throws Exception {
        PlaningFragment planning = new PlaningFragment();
        planning.setPlanningType(PlanningTypeEnum.NORMAL);
        planning.setProjectType(ProjectTypeEnum.NORMAL);
        MissionHost host = MissionHost.open(planning);
        // Only a save whose data holds "Failing plot" gets HTTP 500; for every other call the
        // route returns null.
        CloudStub.route("POST", "/app/c2000/v4/contract/save",
                call -> String.valueOf(call.param("data")).contains("\"Failing plot\"") ? CloudStub.Reply.status(500) : null);
        View root = planning.requireView();
        PlanningJobTest.importKml(root);
        root.findViewById(R.id.btn_save).performClick();
        android.app.Dialog named = ShadowDialog.getLatestDialog();
        PlanningJobTest.find(named.getWindow().getDecorView(), EditText.class).setText("Failing plot");
        PlanningJobTest.clickText(named.getWindow().getDecorView(), host.activity.getString(R.string.base_button_ok));
        assertTrue("project stored locally", MissionHost.await(15, () -> PrivateDB.Companion.getDatabase().contractDao().queryContracts().stream()
                .anyMatch(c -> "Failing plot".equals(c.getName()))));
        // Filtered by name rather than taking the first row, so other stored contracts cannot be
        // picked up.
        String guid = PrivateDB.Companion.getDatabase().contractDao().queryContracts().stream()
                .filter(c -> "Failing plot".equals(c.getName())).findFirst().get().getGuid();
        assertTrue(MissionHost.await(5, () -> PrivateDB.Companion.getDatabase().landDataDao().queryByContractUid(guid).size() == 1));
    }

    /** A sync resuming from a saved cursor ends with an error, after one request, when the project list answers HTTP 500. */
    @Test
    public void syncFromCursorEndsOnServerError() throws Exception {
        // No screen is opened here; signing in is enough for the token read next.
        MissionHost.signIn();
        save(AccountManager.Companion.getInstance().getUser().getAccessToken(), "p-1", "North field");
        // The first full sync stores a cursor, so the task started below resumes from it.
        sync(true);
        // A flag, not a fixed route, so the finally block can turn the 500 answers off again.
        AtomicBoolean failing = new AtomicBoolean(true);
        CloudStub.route("GET", "/app/c2000/v4/contract", call -> failing.get() ? CloudStub.Reply.status(500) : null);
        int before = CloudStub.calls().size();
        AtomicBoolean failed = new AtomicBoolean();
        try {
            // Only the error callback is attached; the test waits on the flag it sets.
            new SyncProjectsTask(false).onError((AbstractTask.Action<Throwable>) e -> failed.set(true)).start();
            assertTrue("sync ended with onError", MissionHost.await(10, failed::get));
        } finally {
            // Reset even when the wait fails, so the count below and later requests get normal
            // answers.
            failing.set(false);
        }
        // Exactly one GET to the contract list since the count was taken: a 500 ends the sync
        // without a retry.
        assertEquals(1, CloudStub.calls().subList(before, CloudStub.calls().size()).stream()
                .filter(c -> c.path.equals("/app/c2000/v4/contract")).count());
    }

    /** On a Chinese device the planner's address search goes through Baidu's place search; its BD-09 point comes back near the WGS-84 place. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void addressSearchOnChineseDeviceUsesBaidu() {
        // The zh-rCN qualifier on this test sets the locale the search route is chosen by.
        PlaningFragment planning = new PlaningFragment();
        MissionHost host = MissionHost.open(planning);
        JsonObject place = new JsonObject();
        // The row added to CloudStub's places table is what the place search returns.
        place.addProperty("name", "钟楼");
        place.addProperty("lat", 34.2610);
        place.addProperty("lng", 108.9423);
        CloudStub.table(MissionEndpoints.PLACES).add(place);
        planning.requireView().findViewById(R.id.btn_search).performClick();
        assertTrue(MissionHost.await(5, () -> host.top() instanceof AddressSearchFragment));
        View search = host.top().requireView();
        ((EditText) search.findViewById(R.id.search_view)).setText("钟楼");
        search.findViewById(R.id.btn_search).performClick();
        // The search is done when planning is back on top with its position marker enabled.
        assertTrue(MissionHost.await(10, () -> host.top() == planning && planning.getPositionMarker().isEnabled()));
        // Compared within 1e-4 degrees, so the converted point only has to come back close to the
        // stored place.
        assertEquals(34.2610, planning.getPositionMarker().getPosition().getLatitude(), 1e-4);
        assertEquals(108.9423, planning.getPositionMarker().getPosition().getLongitude(), 1e-4);
        // A request to the place-search path shows which search service was used.
        assertTrue(CloudStub.calls().stream().anyMatch(c -> c.path.equals("/place/v2/search")));
    }

    /**
     * Same contract fields as MissionJobsTest.project, but no lands are appended.
     */
    private static void save(String token, String guid, String name) throws Exception {
        CsContract c = new CsContract();
        c.guid = guid;
        c.id = guid.hashCode();
        c.name = name;
        c.gsd = 3;
        c.update_at = 1700000000;
        MobileAPI.INSTANCE.getCloudService().saveContract(token, JsonUtils.INSTANCE.getGson().toJson(c)).execute();
    }

    /**
     * Only onSuccess is watched: a sync that ends in error leaves done false and fails the
     * assertion once the wait runs out.
     */
    private static void sync(boolean full) {
        AtomicBoolean done = new AtomicBoolean();
        new SyncProjectsTask(full).onSuccess((AbstractTask.Action<Boolean>) ok -> done.set(true)).start();
        assertTrue(MissionHost.await(10, done::get));
    }
}
