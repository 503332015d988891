package com.ralranix.geomatics.survey.component.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.cloud.util.HostMapping;
import com.ralranix.geomatics.cloud.MobileAPI;
import com.ralranix.geomatics.cloud.model.cloud.CsBlock;
import com.ralranix.geomatics.cloud.model.cloud.CsContract;
import com.ralranix.geomatics.cloud.model.cloud.CsPoint;
import com.ralranix.geomatics.geosurvey.shell.Loopback;
import com.ralranix.geomatics.repository.database.task.PrivateDB;
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode;
import com.ralranix.geomatics.repository.model.land.Land;
import com.ralranix.geomatics.repository.model.land.LandLocalState;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.component.photo.PhotosCopyFragment;
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager;
import com.ralranix.geomatics.survey.component.photo.upload.UploadTask;
import com.ralranix.geomatics.survey.model.land.LandUtils;
import com.ralranix.geomatics.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import loopback.cloud.CloudStub;
import loopback.cloud.MissionEndpoints;

/** The home drawer's projects: projects and lands synced from the cloud, and a copied land's photo upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionJobsTest {

    /** Projects saved in the cloud are synced into Room and listed; a two-land project opens its land list. */
    @Test
    public void projectsAndLands() throws Exception {
        MissionHost host = MissionHost.home();
        project("p-1", "North field", 2);
        project("p-2", "South field", 1);
        ContractsFragment projects = (ContractsFragment) host.menu(R.id.btn_module_contracts);
        assertTrue(MissionHost.await(15, () -> MissionHost.texts(projects.requireView()).contains("North field")
                && MissionHost.texts(projects.requireView()).contains("South field")));
        assertNotNull(PrivateDB.Companion.getDatabase().contractDao().queryByGuid("p-1"));

        rowOf(projects.requireView().findViewById(R.id.rv_contracts), "North field").performClick();
        assertTrue(MissionHost.await(10, () -> host.top() instanceof ContractLandListFragment));
        RecyclerView lands = host.top().requireView().findViewById(R.id.rv_lands);
        assertTrue(MissionHost.await(15, () -> lands.getAdapter().getItemCount() == 2));
        assertEquals(2, PrivateDB.Companion.getDatabase().landDataDao().queryByContractUid("p-1").size());
    }

    /**
     * A land whose photos were copied: its row opens the copy screen, Start upload sends each photo
     * through Qiniu's SDK to the storage stand-in (hash checked), reports the upload, and the screen
     * shows it uploaded. With the cloud unreachable the upload fails and is cancelled; pressed again
     * once the cloud is back, it completes.
     */
    @Test
    public void copiedPhotosUploadFailAndRetry() throws Exception {
        MissionHost host = MissionHost.home();
        project("p-u", "Orchard", 1);
        ContractsFragment synced = (ContractsFragment) host.menu(R.id.btn_module_contracts);
        assertTrue(MissionHost.await(15, () -> PrivateDB.Companion.getDatabase().landDataDao().queryByContractUid("p-u").size() == 1));
        synced.onBackPressedSupport();
        assertTrue(MissionHost.await(5, () -> !(host.top() instanceof ContractsFragment)));
        Land land = JsonUtils.INSTANCE.getGson().fromJson(
                PrivateDB.Companion.getDatabase().landDataDao().queryByContractUid("p-u").get(0).getData(), Land.class);
        // What planning and a finished copy leave: the land set to upload from the app, marked copied, its photos in the copy folder.
        land.getConfig().setImageUploadingMode(ImageUploadingMode.APP);
        land.setLocalStatus(LandLocalState.LOCAL_COPY.getState());
        LandUtils.INSTANCE.updateLandRawData(land);
        File dir = new File(TaskQueueManager.AERIAL_PHOTO_DIR, land.getName());
        dir.mkdirs();
        // Photos over the 1 MiB threshold, which Qiniu's SDK sends in chunks as it does camera photos.
        for (int i = 1; i <= 10; i++) {
            byte[] photo = new byte[1200 * 1024];
            new java.util.Random(i).nextBytes(photo);
            Files.write(new File(dir, "DSC" + i + ".JPG").toPath(), photo);
        }

        // Back on the projects screen after the flight and the copy.
        ContractsFragment projects = (ContractsFragment) host.menu(R.id.btn_module_contracts);
        assertTrue(MissionHost.await(15, () -> {
            View row = findRow(projects.requireView().findViewById(R.id.rv_contracts), "Orchard");
            View open = row == null ? null : row.findViewById(R.id.ibtn_uploading);
            if (open == null || open.getVisibility() != View.VISIBLE) return false;
            open.performClick();
            return true;
        }));
        assertTrue(MissionHost.await(10, () -> host.top() instanceof PhotosCopyFragment && host.top().getView() != null));
        View upload = host.top().requireView().findViewById(R.id.progress_upload).findViewById(R.id.btn_action);

        HostMapping.INSTANCE.point(Loopback.CLOSED);
        upload.performClick();
        assertTrue(MissionHost.await(15, () -> current(land) != null && current(land).isCancel()));
        assertTrue(current(land).getProgress().getProgress().startsWith(host.activity.getString(R.string.land_task_action_upload_error)));
        assertTrue(CloudStub.calls().stream().noneMatch(c -> c.path.equals("/vdps/qn.shtml")));
        assertEquals(0, CloudStub.table(MissionEndpoints.STORED).size());

        HostMapping.INSTANCE.point(CloudStub.start());
        upload.performClick();
        assertTrue(MissionHost.await(60, () -> CloudStub.table(MissionEndpoints.UPLOADS).size() == 1));
        assertEquals(land.getGuid(), CloudStub.table(MissionEndpoints.UPLOADS).get(0).get("taskUUID").getAsString());
        assertEquals(10, CloudStub.table(MissionEndpoints.STORED).stream()
                .filter(r -> r.get("key").getAsString().startsWith(land.getGuid() + "/")).count());
        assertEquals(10, current(land).getProgress().getNumber());
        String uploaded = host.activity.getString(R.string.surveymain_data_uploaded);
        assertTrue(MissionHost.await(10, () -> MissionHost.texts(host.top().requireView()).contains(uploaded)));
    }

    /** The upload queue's last task taken when it is [land]'s (the queue cancels a finished task when it takes the next). */
    private static UploadTask current(Land land) {
        UploadTask t = TaskQueueManager.getInstance().getUploadTaskQueue().getCurrentTask();
        return t != null && land.getGuid().equals(t.getLandUid()) ? t : null;
    }

    /** Saves a project with [lands] square lands near Xi'an through the app's cloud API, as the planner does. */
    static void project(String guid, String name, int lands) throws Exception {
        String token = AccountManager.Companion.getInstance().getUser().getAccessToken();
        CsContract c = new CsContract();
        c.guid = guid;
        c.id = guid.hashCode();
        c.name = name;
        c.gsd = 3;
        c.update_at = 1700000000;
        MobileAPI.INSTANCE.getCloudService().saveContract(token, JsonUtils.INSTANCE.getGson().toJson(c)).execute();
        List<CsBlock> blocks = new ArrayList<>();
        for (int i = 1; i <= lands; i++) {
            CsBlock b = new CsBlock();
            b.guid = guid + "-land-" + i;
            b.id = String.format("%03d", i);
            b.update_at = 1700000000;
            double lng = 108.9 + i * 0.01;
            b.points = new ArrayList<>();
            b.points.add(new CsPoint(34.2, lng));
            b.points.add(new CsPoint(34.2, lng + 0.002));
            b.points.add(new CsPoint(34.202, lng + 0.002));
            b.points.add(new CsPoint(34.202, lng));
            blocks.add(b);
        }
        MobileAPI.INSTANCE.getCloudService().appendLands(token, guid, JsonUtils.INSTANCE.getGson().toJson(blocks)).execute();
    }

    static View findRow(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (MissionHost.texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        }
        return null;
    }

    static View rowOf(RecyclerView rv, String text) {
        View row = findRow(rv, text);
        if (row == null) throw new AssertionError("no row shows " + text);
        return row;
    }
}
