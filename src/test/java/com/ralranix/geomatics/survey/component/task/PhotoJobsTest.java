package com.ralranix.geomatics.survey.component.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralranix.cloud.util.HostMapping;
import com.ralranix.geomatics.geosurvey.shell.Loopback;
import com.ralranix.geomatics.repository.database.task.PrivateDB;
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode;
import com.ralranix.geomatics.repository.model.land.Land;
import com.ralranix.geomatics.repository.model.land.LandLocalState;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.component.photo.PhotosCopyFragment;
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager;
import com.ralranix.geomatics.survey.component.photo.upload.UploadTask;
import com.ralranix.geomatics.survey.component.task.utils.SyncProjectsTask;
import com.ralranix.geomatics.survey.model.land.LandUtils;
import com.ralranix.geomatics.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import loopback.cloud.CloudStub;
import loopback.cloud.MissionEndpoints;

/** A surveyed land's photos: copied from the camera, uploaded through Qiniu's SDK to the cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {

    /**
     * A land whose photos were copied: its row opens the copy screen, Start upload sends each photo
     * through Qiniu's SDK to the storage stand-in (hash checked), reports the upload, and the screen
     * shows it uploaded. With the cloud unreachable the upload fails and is cancelled; pressed again
     * once the cloud is back, it completes.
     */
    @Test
    public void copiedPhotosUploadFailAndRetry() throws Exception {
        MissionHost host = MissionHost.home();
        MissionJobsTest.project("p-u", "Orchard", 1);
        ContractsFragment synced = (ContractsFragment) host.menu(R.id.btn_module_contracts);
        assertTrue(MissionHost.await(15, () -> PrivateDB.Companion.getDatabase().landDataDao().queryByContractUid("p-u").size() == 1));
        synced.onBackPressedSupport();
        assertTrue(MissionHost.await(5, () -> !(host.top() instanceof ContractsFragment)));
        // Each bound project row syncs its land (read, ask the cloud, write back) on the app's sync
        // pool: the land is changed once those writes are done, as a copy made later would find it.
        assertTrue(MissionHost.await(15, PhotoJobsTest::syncIdle));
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
        assertTrue(state(), MissionHost.await(15, () -> {
            View row = MissionJobsTest.findRow(projects.requireView().findViewById(R.id.rv_contracts), "Orchard");
            View open = row == null ? null : row.findViewById(R.id.ibtn_uploading);
            if (open == null || open.getVisibility() != View.VISIBLE) return false;
            open.performClick();
            return true;
        }));
        assertTrue(MissionHost.await(10, () -> host.top() instanceof PhotosCopyFragment && host.top().getView() != null));
        View upload = host.top().requireView().findViewById(R.id.progress_upload).findViewById(R.id.btn_action);

        HostMapping.INSTANCE.point(Loopback.CLOSED);
        upload.performClick();
        String failed = host.activity.getString(R.string.land_task_action_upload_error);
        // The task turns CANCEL before it writes its message: both are awaited.
        assertTrue(state(), MissionHost.await(15, () -> current(land) != null && current(land).isCancel()
                && current(land).getProgress().getProgress().startsWith(failed)));
        assertTrue(CloudStub.calls().stream().noneMatch(c -> c.path.equals("/vdps/qn.shtml")));
        assertEquals(0, CloudStub.table(MissionEndpoints.STORED).size());

        HostMapping.INSTANCE.point(CloudStub.start());
        upload.performClick();
        assertTrue(state(), MissionHost.await(60, () -> CloudStub.table(MissionEndpoints.UPLOADS).size() == 1));
        assertEquals(land.getGuid(), CloudStub.table(MissionEndpoints.UPLOADS).get(0).get("taskUUID").getAsString());
        assertEquals(10, CloudStub.table(MissionEndpoints.STORED).stream()
                .filter(r -> r.get("key").getAsString().startsWith(land.getGuid() + "/")).count());
        assertEquals(10, current(land).getProgress().getNumber());
        String uploaded = host.activity.getString(R.string.surveymain_data_uploaded);
        assertTrue(MissionHost.await(10, () -> MissionHost.texts(host.top().requireView()).contains(uploaded)));
    }

    /** The app's land-sync pool has nothing running or queued. */
    static boolean syncIdle() {
        return SyncProjectsTask.Companion.getExecutor().getActiveCount() == 0 && SyncProjectsTask.Companion.getExecutor().getQueue().isEmpty();
    }

    /** The upload queue's last task taken when it is [land]'s (the queue cancels a finished task when it takes the next). */
    private static UploadTask current(Land land) {
        UploadTask t = TaskQueueManager.getInstance().getUploadTaskQueue().getCurrentTask();
        return t != null && land.getGuid().equals(t.getLandUid()) ? t : null;
    }

    // TEMP diagnostics
    private static String state() {
        UploadTask t = TaskQueueManager.getInstance().getUploadTaskQueue().getCurrentTask();
        StringBuilder b = new StringBuilder();
        b.append("current=").append(t == null ? "null" : t.getLandUid() + " " + t.getState() + " " + (t.getProgress() == null ? "" : t.getProgress().getProgress() + " " + t.getProgress().getNumber()));
        b.append(" queue=").append(TaskQueueManager.getInstance().getUploadTaskQueue().getWaitingQueue().size());
        b.append(" running=").append(TaskQueueManager.getInstance().getUploadTaskQueue().isRunning());
        b.append(" lands=");
        for (com.ralranix.geomatics.repository.database.task.entity.LandDataEntity e : PrivateDB.Companion.getDatabase().landDataDao().queryByContractUid("p-u")) b.append(e.getData());
        b.append(" stored=").append(CloudStub.table(MissionEndpoints.STORED).size()).append(" calls=");
        for (Object c : CloudStub.calls()) b.append(((CloudStub.Call) c).path).append(',');
        return b.toString();
    }
}
