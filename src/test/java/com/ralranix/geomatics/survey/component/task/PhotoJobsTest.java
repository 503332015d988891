/*
 * Exercises a surveyed land's photo path: copy from the camera, then upload. landOf seeds a
 * one-land project through MissionJobsTest.project, lets the projects screen sync it, then
 * rewrites the land's upload mode and local state. openCopyScreen reopens that screen and taps the
 * row's upload button to reach a copy screen. Copy tests link the home to a drone either over the
 * Emu link or through viaTheRc, and the camera serves a card folder built by card. Upload tests
 * write photos into the land's photo folder and watch TaskQueueManager's queues and CloudStub's
 * tables. A test that links sets linked, which makes unlink pause that activity afterwards, and
 * state() builds the failure messages.
 */
package com.ralranix.geomatics.survey.component.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint;
import com.ralranix.agri.operation.session.util.HexString;
import com.ralranix.cloud.util.HostMapping;
import com.qiniu.android.utils.Etag;
import com.ralranix.geomatics.geosurvey.shell.Loopback;
import com.ralranix.geomatics.repository.database.task.PrivateDB;
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode;
import com.ralranix.geomatics.repository.model.land.Land;
import com.ralranix.geomatics.repository.model.land.LandLocalState;
import com.ralranix.geomatics.survey.DroneHome;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.component.flight.UavSelectFragment;
import com.ralranix.geomatics.survey.component.photo.FastModePhotosCopyFragmentV4;
import com.ralranix.geomatics.survey.component.photo.PhotosCopyFragment;
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager;
import com.ralranix.geomatics.survey.component.photo.upload.UploadTask;
import com.ralranix.geomatics.survey.component.task.utils.SyncProjectsTask;
import com.ralranix.geomatics.survey.component.uavmanager.UavManager;
import com.ralranix.geomatics.survey.model.land.LandUtils;
import com.ralranix.geomatics.survey.utils.MeshManager;
import com.ralranix.geomatics.utils.JsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import loopback.cloud.CloudStub;
import loopback.cloud.MissionEndpoints;
import loopback.drone.DroneStub;
import loopback.drone.MeshPeer;
import loopback.drone.SurveyCamera;

/** A surveyed land's photos: copied from the camera, uploaded through Qiniu's SDK to the cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {
    /**
     * The host whose activity was linked to a drone; it stays null when a test links none, so
     * unlink skips the pause.
     */
    private MissionHost linked;

    @After
    public void unlink() {
        // The home pauses: its observer closes the Emu link, so the next test can bind its port.
        if (linked != null) ReflectionHelpers.callInstanceMethod(android.app.Activity.class, linked.activity, "performPause");
        // Removed after every test so a camera installed by one test cannot answer the next.
        SurveyCamera.remove();
        // MeshPeer.devices is static, so the UAV added by viaTheRc would otherwise stay on the
        // mesh for later tests.
        MeshPeer.devices.clear();
    }

    /**
     * A flown land's copy screen, opened from its project row: Start copy passes the app's checks
     * (UAV online, camera on, camera network up, as the drone stand-in reports them) and queues the
     * copy; the copy tells the camera where to send the photos with an X-Link command, which the
     * Emu link does not carry (EmuSession sends FC and X-Link read commands only): the copy fails,
     * the screen says so and offers the copy again, the land stays flown.
     */
    @Test
    public void photoCopyOverTheEmuLinkFailsToReachTheCamera() throws Exception {
        // The home host; landOf and the linking steps below all act on its activity.
        MissionHost host = MissionHost.home();
        // LOCAL_SURVEY is the flown state the copy starts from, and the last assertion expects it
        // unchanged.
        Land land = landOf(host, "p-c", "Quarry", LandLocalState.LOCAL_SURVEY);
        File card = card(host, land);
        // The home linked to the drone over the app's Emu link (its emulator setting), the emulator UAV deployed.
        DroneStub.start();
        DroneStub.reset();
        SurveyCamera.install();
        SurveyCamera.card = card;
        com.ralranix.geomatics.utils.sp.SettingHelper.INSTANCE.setAPPEmulatorEnable(true);
        com.ralranix.geomatics.survey.component.uavmanager.UavManager uavs = com.ralranix.geomatics.survey.component.uavmanager.UavManager.INSTANCE;
        uavs.load();
        uavs.deploy("217000000001");
        uavs.saveDeploys();
        linked = host;
        // A pause and resume of the activity applies the emulator setting and the deployment just
        // saved; performResume takes a boolean and a reason string here.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, host.activity, "performPause");
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, host.activity, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "resume"));
        // Waits until the current UAV exists and reports online, camera on and camera network up,
        // so Start copy gets past those checks and fails only on the command.
        assertTrue(MissionHost.await(20, () -> uavs.getCurrentUav().getValue() != null && uavs.getCurrentUav().getValue().isLocalOnline()
                && uavs.getCurrentUav().getValue().checkCameraState() && uavs.getCurrentUav().getValue().getCameraData().isNetWorkOk()));

        PhotosCopyFragment screen = openCopyScreen(host, "Quarry", PhotosCopyFragment.class);
        // The copy block's action button is the one that reads Start copy.
        screen.requireView().findViewById(R.id.progress_copy).findViewById(R.id.btn_action).performClick();
        // The expected toast joins the pack error and the no-connect message with a comma.
        String failed = host.activity.getString(R.string.land_task_action_pack_error) + "," + host.activity.getString(R.string.photo_copy_error_no_connect);
        assertTrue(state(), MissionHost.await(20, () -> ShadowToast.getLatestToast() != null
                && MissionHost.texts(ShadowToast.getLatestToast().getView()).contains(failed)));
        // The copy queue's current task must be this land's, and isCancel shows the failure
        // cancelled it.
        com.ralranix.geomatics.survey.component.photo.copy.CopyTask copy = TaskQueueManager.getInstance().getmCopyTaskQueue().getCurrentTask();
        assertEquals(land.getGuid(), copy.getLandUid());
        assertTrue(copy.isCancel());
        // Checked on the drone's side as well: no request with that cmd and toFrom pair arrived.
        assertTrue(DroneStub.received().stream().noneMatch(r -> r.cmd == 0x83 && r.toFrom == 0x85));
        // The start-copy label shown again is how the screen offers the copy once more.
        assertTrue(MissionHost.texts(screen.requireView()).contains(host.activity.getString(R.string.surveymain_start_copy)));
        // Read back from the database, so a state written by the failed copy would show here.
        assertEquals(LandLocalState.LOCAL_SURVEY.getState(), stored(land).getLocalStatus());
    }

    /**
     * The camera via the RC (viaTheRc). A flown land's copy screen: Start copy tells the camera over the X-Link where
     * to send the photos; the camera dials the app and sends the land's folder of its card: the
     * files land in the land's photo folder as on the card, the copy completes, the land is copied
     * and the screen offers the upload.
     */
    @Test
    public void photoCopyFromTheCameraViaTheRc() throws Exception {
        MissionHost host = MissionHost.home();
        Land land = landOf(host, "p-r", "Ridge", LandLocalState.LOCAL_SURVEY);
        File card = card(host, land);
        // Must run before the copy screen opens; it waits itself until the UAV is online with
        // camera and network up.
        viaTheRc(host, card);

        PhotosCopyFragment screen = openCopyScreen(host, "Ridge", PhotosCopyFragment.class);
        // Same button as in the Emu test, but here the command reaches the camera.
        screen.requireView().findViewById(R.id.progress_copy).findViewById(R.id.btn_action).performClick();
        // The queue outlives a test: the copy awaited is this land's (an earlier test's finished copy may still be current).
        assertTrue(state(), MissionHost.await(30, () -> TaskQueueManager.getInstance().getmCopyTaskQueue().getCurrentTask() != null
                && land.getGuid().equals(TaskQueueManager.getInstance().getmCopyTaskQueue().getCurrentTask().getLandUid())
                && TaskQueueManager.getInstance().getmCopyTaskQueue().getCurrentTask().isComplete()));
        // Every card file under the land's name must arrive byte for byte under
        // AERIAL_PHOTO_DIR/<land name>/<same file name>.
        for (File photo : new File(card, land.getName()).listFiles()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()),
                    Files.readAllBytes(new File(TaskQueueManager.AERIAL_PHOTO_DIR, land.getName() + "/" + photo.getName()).toPath()));
        }
        // LOCAL_COPY in the database marks the land as copied.
        assertEquals(LandLocalState.LOCAL_COPY.getState(), stored(land).getLocalStatus());
        String upload = host.activity.getString(R.string.surveymain_start_upload);
        // The start-upload label is the screen's offer of the next step.
        assertTrue(MissionHost.await(10, () -> MissionHost.texts(screen.requireView()).contains(upload)));
    }

    /**
     * Fast mode (a land set to upload to the cloud, CLOUD_1_2, at 3.5 cm, as the survey its flight
     * started says: the cloud keeps it) via the RC: its row reads the survey's flight parameters and
     * opens the fast-mode screen, which shows the survey's resolution; its copy action asks the camera for the land's DownSnap folder only (the
     * folder's other photos stay on the card) and then queues the upload: the copied photos reach
     * the storage stand-in as on the card (Qiniu's etag), the upload is reported, and the screen
     * shows the image service's queue: another task ahead, the land waiting in it.
     */
    @Test
    public void fastModeCopiesDownSnapThenUploads() throws Exception {
        MissionHost host = MissionHost.home();
        Land land = landOf(host, "p-f", "Mesa", LandLocalState.LOCAL_SURVEY);
        // Mode and resolution are written to the land before the survey row is added; 35 is shown
        // later as "3.5cm", so the value is in tenths of a centimetre.
        land.getConfig().setImageUploadingMode(ImageUploadingMode.CLOUD_1_2);
        land.getConfig().setTargetResolution(35);
        LandUtils.INSTANCE.updateLandRawData(land);
        // The survey row mirrors the land: taskUuid is the land guid, and uavInfo repeats its
        // name, guid, resolution and upload mode.
        com.google.gson.JsonObject survey = new com.google.gson.JsonObject(), uavInfo = new com.google.gson.JsonObject();
        uavInfo.addProperty("landID", land.getName());
        uavInfo.addProperty("landUid", land.getGuid());
        uavInfo.addProperty("resolution", 35);
        uavInfo.addProperty("imageUploadingMode", ImageUploadingMode.CLOUD_1_2.getType());
        survey.addProperty("taskUuid", land.getGuid());
        survey.add("uavInfo", uavInfo);
        CloudStub.table(MissionEndpoints.SURVEYS).add(survey);
        // card already holds three DSC photos in the land's folder, and DownSnap is a subfolder
        // beside them, so the two sets can be told apart on arrival.
        File card = card(host, land), snaps = new File(card, land.getName() + "/DownSnap");
        snaps.mkdirs();
        for (int i = 1; i <= 10; i++) {
            // 1100 KiB each, over the 1 MiB chunk threshold; seeds 1 to 10 give each photo
            // different bytes.
            byte[] data = new byte[1100 * 1024];
            new java.util.Random(i).nextBytes(data);
            Files.write(new File(snaps, "S" + i + ".JPG").toPath(), data);
        }
        // One task already sits in the upload table, so this land queues second and its expected
        // position is 1.
        com.google.gson.JsonObject ahead = new com.google.gson.JsonObject();
        ahead.addProperty("taskUUID", "another-users-land");
        CloudStub.table(MissionEndpoints.UPLOADS).add(ahead);
        viaTheRc(host, card);

        FastModePhotosCopyFragmentV4 screen = openCopyScreen(host, "Mesa", FastModePhotosCopyFragmentV4.class);
        // Opening the fast-mode screen has already queried the cloud for this land by taskUUID.
        assertTrue(CloudStub.calls().stream().anyMatch(c -> c.path.equals("/vdps/blockTask.shtml") && land.getGuid().equals(c.query.get("taskUUID"))));
        assertEquals("3.5cm", ((android.widget.TextView) screen.requireView().findViewById(R.id.tv_gsd)).getText().toString());
        // The fast-mode screen has a single action button rather than separate copy and upload
        // blocks.
        screen.requireView().findViewById(R.id.btn_action).performClick();
        java.util.List<com.google.gson.JsonObject> queue = CloudStub.table(MissionEndpoints.UPLOADS);
        // The upload is reported once this land's guid is the last taskUUID in the upload table;
        // ten chunked photos get a wait of 90.
        assertTrue(state(), MissionHost.await(90, () -> land.getGuid().equals(queue.get(queue.size() - 1).get("taskUUID").getAsString())));
        // Exactly 10 stored keys under the land guid means only the DownSnap photos were sent,
        // none of the three DSC photos.
        assertEquals(10, CloudStub.table(MissionEndpoints.STORED).stream().filter(r -> r.get("key").getAsString().startsWith(land.getGuid())).count());
        for (File photo : snaps.listFiles()) {
            // Etag.file computes the storage hash that the stored row for the same bytes must
            // carry.
            String hash = Etag.file(photo);
            assertTrue(photo.getName(), CloudStub.table(MissionEndpoints.STORED).stream().anyMatch(r -> r.get("key").getAsString()
                    .equals(land.getGuid() + "/" + photo.getName()) && r.get("hash").getAsString().equals(hash)));
        }
        // With one task ahead the table holds 2 rows, so the position string is built with 2 - 1 =
        // 1.
        String position = host.activity.getString(R.string.surveymain_position_in_queue, queue.size() - 1);
        String waiting = host.activity.getString(R.string.surveymain_waiting);
        assertTrue(state(), MissionHost.await(10, () -> MissionHost.texts(screen.requireView()).containsAll(java.util.Arrays.asList(
                host.activity.getString(R.string.surveymain_querying_data_processing_status), position, waiting))));
        // LOCAL_UPLOAD in the database marks the land as uploaded.
        assertEquals(LandLocalState.LOCAL_UPLOAD.getState(), stored(land).getLocalStatus());
    }

    /**
     * The user's UAV (bound in the cloud, on the RC's mesh at the address the app derives from its
     * FC id, its camera on, serving [card]) read again by the home and deployed, the home on the
     * RC's Wi-Fi link.
     */
    private void viaTheRc(MissionHost host, File card) throws Exception {
        // The UAV is known both to the cloud, by sn, and to the mesh, by this FC id, and both must
        // describe the same device.
        String fcId = "0A1B2C3D4E5F60718293A4B6", sn = "552000000078";
        com.google.gson.JsonObject bound = new com.google.gson.JsonObject();
        bound.addProperty("account", MissionHost.userGuid());
        bound.addProperty("sn", sn);
        bound.addProperty("name", "Survey UAV");
        bound.addProperty("fc_id", fcId);
        bound.addProperty("lock_at", 1);
        CloudStub.table(loopback.cloud.CloudEndpoints.UAVS).add(bound);
        // Mesh device 1, addressed at buildDeviceIP(1, fcId) as the app computes it, with the FC
        // id's bytes as its id.
        MeshPeer.devices.add(new MeshPeer.Device(1, new DLSMeshEndPoint(MeshManager.INSTANCE.buildDeviceIP(1, fcId)).getAddress(),
                0x01000000L, 0x01020003L, HexString.hexStringToBytes(fcId)));
        DroneStub.reset();
        SurveyCamera.install();
        SurveyCamera.card = card;
        UavSelectFragment selector = DroneHome.find(host.activity.getSupportFragmentManager(), UavSelectFragment.class);
        // Makes the home fetch the bound UAVs from the cloud; the wait below is for this serial to
        // appear.
        selector.updateUavToServer();
        UavManager uavs = UavManager.INSTANCE;
        assertTrue(MissionHost.await(10, () -> uavs.getUavBySn(sn) != null));
        // Deployed and saved, then the selector refreshes its deployed list.
        uavs.deploy(sn);
        uavs.saveDeploys();
        selector.refreshDeployUavs();
        // Set before the Wi-Fi switch so unlink pauses the activity even if the wait below fails.
        linked = host;
        // SurveyMenuTest.onTheRcWifi puts the application on the RC's Wi-Fi link.
        com.ralranix.geomatics.survey.SurveyMenuTest.onTheRcWifi(host.activity.getApplication());
        assertTrue(MissionHost.await(20, () -> uavs.getCurrentUav().getValue() != null && uavs.getCurrentUav().getValue().isLocalOnline()
                && uavs.getCurrentUav().getValue().checkCameraState() && uavs.getCurrentUav().getValue().getCameraData().isNetWorkOk()));
    }

    /** The camera's card: three photos in the land's folder. */
    private static File card(MissionHost host, Land land) throws Exception {
        // The same cache folder is used on every call, and files are overwritten; sizes are 9000,
        // 18000 and 27000 bytes with seeds 1 to 3, so each photo differs.
        File card = new File(host.activity.getCacheDir(), "card");
        for (int i = 1; i <= 3; i++) {
            File photo = new File(card, land.getName() + "/DSC" + i + ".JPG");
            photo.getParentFile().mkdirs();
            byte[] data = new byte[9000 * i];
            new java.util.Random(i).nextBytes(data);
            Files.write(photo.toPath(), data);
        }
        return card;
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
        // What planning and a finished copy leave: the land set to upload from the app, marked copied, its photos in the copy folder.
        Land land = landOf(host, "p-u", "Orchard", LandLocalState.LOCAL_COPY);
        // AERIAL_PHOTO_DIR/<land name> is where copies are written and uploads are read from.
        File dir = new File(TaskQueueManager.AERIAL_PHOTO_DIR, land.getName());
        dir.mkdirs();
        // Photos over the 1 MiB threshold, which Qiniu's SDK sends in chunks as it does camera photos.
        for (int i = 1; i <= 10; i++) {
            // 1200 KiB each, so every photo is sent in chunks.
            byte[] photo = new byte[1200 * 1024];
            new java.util.Random(i).nextBytes(photo);
            Files.write(new File(dir, "DSC" + i + ".JPG").toPath(), photo);
        }
        openCopyScreen(host, "Orchard", PhotosCopyFragment.class);
        // The upload block's action button, kept so the same button can be pressed twice.
        View upload = host.top().requireView().findViewById(R.id.progress_upload).findViewById(R.id.btn_action);

        // The cloud is closed before the first press, so no request reaches CloudStub: neither
        // qn.shtml nor the storage.
        HostMapping.INSTANCE.point(Loopback.CLOSED);
        upload.performClick();
        String failed = host.activity.getString(R.string.land_task_action_upload_error);
        // The task turns CANCEL before it writes its message: both are awaited.
        assertTrue(state(), MissionHost.await(15, () -> current(land) != null && current(land).isCancel()
                && current(land).getProgress().getProgress().startsWith(failed)));
        // Neither a qn.shtml request nor a stored object may exist after the failed try.
        assertTrue(CloudStub.calls().stream().noneMatch(c -> c.path.equals("/vdps/qn.shtml")));
        assertEquals(0, CloudStub.table(MissionEndpoints.STORED).size());

        // CloudStub.start returns the address the mapping points back to; the second press retries
        // with the cloud reachable.
        HostMapping.INSTANCE.point(CloudStub.start());
        upload.performClick();
        // One reported upload row, checked next to be this land's.
        assertTrue(state(), MissionHost.await(60, () -> CloudStub.table(MissionEndpoints.UPLOADS).size() == 1));
        assertEquals(land.getGuid(), CloudStub.table(MissionEndpoints.UPLOADS).get(0).get("taskUUID").getAsString());
        assertEquals(10, CloudStub.table(MissionEndpoints.STORED).stream()
                .filter(r -> r.get("key").getAsString().startsWith(land.getGuid() + "/")).count());
        // The progress number reaches 10, one for each photo sent.
        assertEquals(10, current(land).getProgress().getNumber());
        String uploaded = host.activity.getString(R.string.surveymain_data_uploaded);
        assertTrue(MissionHost.await(10, () -> MissionHost.texts(host.top().requireView()).contains(uploaded)));
    }

    /**
     * A copied land whose upload record is empty (what a first save cut short leaves): Start upload
     * builds the record again from the photos, sends them and reports the upload.
     */
    @Test
    public void copiedPhotosUploadOverAnEmptyRecord() throws Exception {
        MissionHost host = MissionHost.home();
        Land land = landOf(host, "p-e", "Meadow", LandLocalState.LOCAL_COPY);
        File dir = new File(TaskQueueManager.AERIAL_PHOTO_DIR, land.getName());
        dir.mkdirs();
        for (int i = 1; i <= 10; i++) {
            byte[] photo = new byte[1200 * 1024];
            new java.util.Random(i).nextBytes(photo);
            Files.write(new File(dir, "DSC" + i + ".JPG").toPath(), photo);
        }
        // An empty file named recorder in the photo folder is the cut-short upload record this
        // test starts from.
        assertTrue(new File(dir, "recorder").createNewFile());
        openCopyScreen(host, "Meadow", PhotosCopyFragment.class);
        // Same upload button as in the retry test, pressed once.
        host.top().requireView().findViewById(R.id.progress_upload).findViewById(R.id.btn_action).performClick();
        // The report row appearing shows the record was rebuilt and the photos were sent.
        assertTrue(state(), MissionHost.await(60, () -> CloudStub.table(MissionEndpoints.UPLOADS).size() == 1));
        assertEquals(land.getGuid(), CloudStub.table(MissionEndpoints.UPLOADS).get(0).get("taskUUID").getAsString());
    }

    /**
     * A one-land project [guid] synced from the cloud into Room (the drawer's projects screen
     * opened and closed), its land then set to upload from the app and to [local].
     */
    static Land landOf(MissionHost host, String guid, String name, LandLocalState local) throws Exception {
        // The project guid is also the contract uid the lands are queried by below.
        MissionJobsTest.project(guid, name, 1);
        ContractsFragment synced = (ContractsFragment) host.menu(R.id.btn_module_contracts);
        assertTrue(MissionHost.await(15, () -> PrivateDB.Companion.getDatabase().landDataDao().queryByContractUid(guid).size() == 1));
        // The projects screen is left before the land is edited; the wait confirms it is no longer
        // on top.
        synced.onBackPressedSupport();
        assertTrue(MissionHost.await(5, () -> !(host.top() instanceof ContractsFragment)));
        // Each bound project row syncs its land (read, ask the cloud, write back) on the app's sync
        // pool: the land is changed once those writes are done, as a flight or copy made later would find it.
        assertTrue(MissionHost.await(15, PhotoJobsTest::syncIdle));
        // The land is kept as JSON in the row's data: parsed here, changed, and written back
        // through LandUtils.
        Land land = JsonUtils.INSTANCE.getGson().fromJson(
                PrivateDB.Companion.getDatabase().landDataDao().queryByContractUid(guid).get(0).getData(), Land.class);
        land.getConfig().setImageUploadingMode(ImageUploadingMode.APP);
        land.setLocalStatus(local.getState());
        LandUtils.INSTANCE.updateLandRawData(land);
        return land;
    }

    /** The projects screen again; the land's row button opens its copy screen, a [screen]. */
    static <T extends androidx.fragment.app.Fragment> T openCopyScreen(MissionHost host, String name, Class<T> screen) {
        // Each call opens the projects screen again, and its rows may bind late.
        ContractsFragment projects = (ContractsFragment) host.menu(R.id.btn_module_contracts);
        // The condition finds and clicks in one step: it returns false until the named row shows a
        // visible upload button, then clicks it and returns true, so the click happens once; the
        // failure message adds the screen's texts.
        assertTrue(state() + MissionHost.texts(projects.requireView()), MissionHost.await(15, () -> {
            View row = MissionJobsTest.findRow(projects.requireView().findViewById(R.id.rv_contracts), name);
            View open = row == null ? null : row.findViewById(R.id.ibtn_uploading);
            if (open == null || open.getVisibility() != View.VISIBLE) return false;
            open.performClick();
            return true;
        }));
        // Waits until the pushed screen is of the requested class and has its view, so the cast
        // below is safe to call requireView on.
        assertTrue(MissionHost.await(10, () -> screen.isInstance(host.top()) && host.top().getView() != null));
        return screen.cast(host.top());
    }

    /**
     * Reads the land back by guid from the database, independent of the in-memory Land the test
     * holds.
     */
    static Land stored(Land land) {
        return JsonUtils.INSTANCE.getGson().fromJson(PrivateDB.Companion.getDatabase().landDataDao().queryByGuid(land.getGuid()).getData(), Land.class);
    }

    /** The app's land-sync pool has nothing running or queued. */
    static boolean syncIdle() {
        // Idle needs both no active thread and an empty queue; either check alone would miss a
        // task just queued or just taken.
        return SyncProjectsTask.Companion.getExecutor().getActiveCount() == 0 && SyncProjectsTask.Companion.getExecutor().getQueue().isEmpty();
    }

    /** The upload queue's last task taken when it is [land]'s (the queue cancels a finished task when it takes the next). */
    private static UploadTask current(Land land) {
        UploadTask t = TaskQueueManager.getInstance().getUploadTaskQueue().getCurrentTask();
        // Returns null for another land's task, so waits that call this keep polling.
        return t != null && land.getGuid().equals(t.getLandUid()) ? t : null;
    }

    /** What the queues, the toast and the cloud stand-in hold, for a failing step's message. */
    private static String state() {
        UploadTask t = TaskQueueManager.getInstance().getUploadTaskQueue().getCurrentTask();
        com.ralranix.geomatics.survey.component.photo.copy.CopyTask c = TaskQueueManager.getInstance().getmCopyTaskQueue().getCurrentTask();
        StringBuilder b = new StringBuilder("upload ");
        // Null tasks and a missing toast are skipped, so building the message never throws.
        if (t != null) b.append(t.getLandUid()).append(' ').append(t.getState()).append(' ').append(t.getProgress().getProgress());
        if (c != null) b.append("; copy ").append(c.getState()).append(' ').append(c.getMProgress().getProgress());
        if (ShadowToast.getLatestToast() != null) b.append("; toast ").append(MissionHost.texts(ShadowToast.getLatestToast().getView()));
        b.append("; stored ").append(CloudStub.table(MissionEndpoints.STORED).size()).append("; calls");
        for (CloudStub.Call call : CloudStub.calls()) b.append(' ').append(call.path);
        return b.toString();
    }
}
