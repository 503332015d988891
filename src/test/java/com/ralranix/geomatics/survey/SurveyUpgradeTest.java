/*
 * Drives firmware upgrades through the UI from start to finish. Each test publishes a seeded
 * random firmware with SurveyEndpoints, then opens the device list, the device's sheet and its
 * upgrade screen. It ticks one module, starts it, and checks the task's end status, the dialog
 * message and the bytes the device kept. openUpgrade reaches the module page for the UAV, and
 * deviceRow reaches it for devices on the RC's Wi-Fi. checkUpdate and upgrade are shared by every
 * test. The fields hold what a test opened or added, so tearDown can pause and undo it in order.
 */
package com.ralranix.geomatics.survey;

import static com.ralranix.geomatics.geosurvey.shell.SignedIn.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralranix.agri.common.device.Version;
import com.ralranix.agri.common.provider.device.Device;
import com.ralranix.geomatics.survey.component.device.ACBDeviceSheetDialog;
import com.ralranix.geomatics.survey.component.device.AbstractDeviceSheetDialog;
import com.ralranix.geomatics.survey.component.device.DeviceActivity;
import com.ralranix.geomatics.survey.component.device.RCManager;
import com.ralranix.geomatics.survey.component.device.RTKDeviceSheetDialog;
import com.ralranix.geomatics.survey.component.device.UavDeviceSheetDialog;
import com.ralranix.geomatics.survey.component.upgrade.BaseFirmwareUpgradeActivity;
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage1;
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage2;
import com.ralranix.geomatics.survey.component.upgrade.DeviceUpgradeInfo;
import com.ralranix.geomatics.survey.component.upgrade.UpgradeTask;
import com.ralranix.geomatics.survey.component.upgrade.fc.FCUpgradeActivity;
import com.ralranix.geomatics.survey.component.upgrade.fc.UavUpgradePage1;
import com.ralranix.geomatics.survey.component.upgrade.rc.RCUpgradeActivity;
import com.ralranix.geomatics.survey.component.upgrade.xrtk.XRTKUpgradeActivity;
import com.ralranix.geomatics.repository.database.task.PrivateDB;
import com.ralranix.geomatics.repository.database.task.entity.DeviceEntity;
import com.ralranix.geomatics.survey.view.OkDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.Random;

import loopback.cloud.CloudStub;
import loopback.cloud.SurveyEndpoints;
import loopback.drone.DroneStub;
import loopback.drone.FirmwarePeer;
import loopback.drone.MeshPeer;
import loopback.drone.RcFirmwareIntake;
import loopback.drone.RtkBasePeer;

/** Firmware upgrade from the device list: the UAV's modules (FCUpgradeActivity), the RC's (RCUpgradeActivity), the RTK base's (XRTKUpgradeActivity). */
@RunWith(RobolectricTestRunner.class)
public class SurveyUpgradeTest {
    /**
     * The device list screen, set by openUpgrade or deviceRow; tearDown pauses it when set.
     */
    private DeviceActivity devices;
    /**
     * The upgrade screen opened by checkUpdate. dialogMessage and upgrade search its fragment
     * manager.
     */
    private BaseFirmwareUpgradeActivity upgrade;
    /**
     * The mesh entry the RTK tests add. When it is non-null, tearDown removes it, deletes the
     * base's stored row and resets RtkBasePeer.
     */
    private MeshPeer.Device rtk;

    /** The screens are left (paused: the upgrade page lets the UAV data loop run again) before the home closes. */
    @After
    public void tearDown() {
        // The screens are paused before the peers are removed and the home closed, the upgrade
        // screen first because it was opened last.
        if (upgrade != null) DroneHome.pause(upgrade);
        if (devices != null) DroneHome.pause(devices);
        FirmwarePeer.remove();
        RcFirmwareIntake.reset();
        if (rtk != null) {
            MeshPeer.devices.remove(rtk);
            // The base's row is only deleted when a home exists, because the RTK tests save that
            // row after onTheRcWifi has signed in.
            if (DroneHome.home != null) PrivateDB.Companion.getDatabase().deviceDao().deleteById(RtkBasePeer.base.deviceId);   // signed in: the paired base goes
            RtkBasePeer.reset();
        }
        // The home closes last, after every screen and peer above has been let go.
        DroneHome.close();
    }

    /**
     * Signed in, the home linked to the drone (Emu link), drawer Devices, the UAV's row, its sheet's
     * check-update button. The sheet opens the upgrade only for a UAV heard on the mesh: discovery's
     * DLS find does not travel the Emu link, so its score for the UAV is set as a reply would.
     */
    private UavUpgradePage1 openUpgrade() {
        FirmwarePeer.install();
        MainActivity home = DroneHome.open();
        SurveyMenuTest.drawer(R.id.btn_module_devices);
        devices = SurveyMenuTest.next(home, DeviceActivity.class);
        // Dashes are removed and letters upper-cased, so "0a-0b" becomes "0A0B", the form this
        // test writes into the discovery task's map.
        String id = DroneHome.uav().getFcId().replace("-", "").toUpperCase();
        Map<String, Integer> heard = ((DeviceActivity.DiscoveryDeviceTask) ReflectionHelpers.getField(devices, "discoveryTask")).getDevices();
        // Score 8 goes straight into the discovery task's map, as a reply would put it.
        heard.put(id, 8);
        List<Device> listed = ReflectionHelpers.getField(devices, "deviceList");
        // Waits up to 5 s for a listed device with the drone's SN that is online; only then is its
        // row clicked.
        assertTrue(waitUntil(5000, () -> listed.stream().anyMatch(d -> DroneHome.SN.equals(d.getSn()) && d.getOnline())));
        RecyclerView list = devices.findViewById(R.id.rv_device);
        SurveyMenuTest.clickText(list, DroneHome.uav().getName());
        return (UavUpgradePage1) checkUpdate(UavDeviceSheetDialog.class, FCUpgradeActivity.class);
    }

    /** The device's sheet (opened by its row), its check-update button, the upgrade screen's module list. */
    private BaseUpgradePage1 checkUpdate(Class<? extends AbstractDeviceSheetDialog> sheetType, Class<? extends BaseFirmwareUpgradeActivity> screen) {
        // One-element arrays let the waiting lambdas hand back what they found.
        AbstractDeviceSheetDialog[] sheet = new AbstractDeviceSheetDialog[1];
        assertTrue(waitUntil(3000, () -> (sheet[0] = DroneHome.find(devices.getSupportFragmentManager(), sheetType)) != null));
        sheet[0].requireView().findViewById(R.id.btn_checkupdate).performClick();
        upgrade = SurveyMenuTest.next(devices, screen);
        BaseUpgradePage1[] page = new BaseUpgradePage1[1];
        // The module page gets the longest wait here, 15 s, because it appears only after the
        // upgrade screen has built its module list.
        assertTrue(waitUntil(15000, () -> (page[0] = DroneHome.find(upgrade.getSupportFragmentManager(), BaseUpgradePage1.class)) != null));
        return page[0];
    }

    /** Picks the listed module with this key and starts the upgrade; returns its task once it has ended. */
    private UpgradeTask upgrade(BaseUpgradePage1 page1, int key) {
        RecyclerView list = page1.requireView().findViewById(R.id.recycler_view);
        // The adapter's data holds DeviceUpgradeInfo entries. The loop keeps the last position
        // whose key matches, and -1 means the module was not offered.
        List<?> offered = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        int position = -1;
        for (int i = 0; i < offered.size(); i++) if (((DeviceUpgradeInfo) offered.get(i)).getKey() == key) position = i;
        assertTrue("module " + key + " offered", position >= 0);
        View picked = row(list, position);
        // A row of zero height, or one as tall as the page, fails here before its checkbox is
        // clicked.
        assertTrue("the module's row is shorter than its page", picked.getHeight() > 0 && picked.getHeight() < page1.requireView().getHeight());
        picked.findViewById(R.id.cb).performClick();
        DroneHome.press(page1.requireView().findViewById(R.id.btn_upgrade));
        BaseUpgradePage2[] page2 = new BaseUpgradePage2[1];
        assertTrue(waitUntil(3000, () -> (page2[0] = DroneHome.find(upgrade.getSupportFragmentManager(), BaseUpgradePage2.class)) != null));
        // the status page lists the module's task in a row shorter than the page
        View status = page2[0].requireView();
        RecyclerView tasks = status.findViewById(R.id.recycler_view);
        // Waits for exactly one task row, laid out with a height above zero and below the status
        // page's height.
        assertTrue(waitUntil(3000, () -> tasks.getChildCount() == 1 && tasks.getChildAt(0).getHeight() > 0
                && tasks.getChildAt(0).getHeight() < status.getHeight()));
        UpgradeTask task = page2[0].getList().get(0);
        // Polls up to 30 s for a status of 9 or more, other than 15. The tests then expect 9 after
        // a completed upgrade and 11 after a failed check.
        assertTrue("status " + task.getStatus(), waitUntil(30000, () -> task.getStatus() >= 9 && task.getStatus() != 15));
        return task;
    }

    private static View row(RecyclerView list, int position) {
        // Measures the list at exactly 1080 px wide and at most 1920 px tall, then lays it out, so
        // its view holders exist. A position that does not fit in that height has no holder, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String dialogMessage() {
        OkDialog[] dialog = new OkDialog[1];
        // Waits up to 3 s for an OkDialog on the upgrade screen and returns its message text.
        assertTrue(waitUntil(3000, () -> (dialog[0] = DroneHome.find(upgrade.getSupportFragmentManager(), OkDialog.class)) != null));
        return ((TextView) dialog[0].requireView().findViewById(R.id.tv_message)).getText().toString();
    }

    private static byte[] firmware(int size, long seed) {
        // A fixed seed gives the same bytes on every run, and each test uses its own seed, so
        // files differ between tests.
        byte[] file = new byte[size];
        new Random(seed).nextBytes(file);
        return file;
    }

    /** The FC's own firmware (cloud lookup by the FC's id) goes block by block into the FC, which keeps the checked file. */
    @Test
    public void fcFirmwareFromTheCloudIsSentToTheDrone() {
        byte[] file = firmware(3000, 1);
        // the FC reports its id as its endpoint thrice: the emulator UAV's is 0a:0a:0a:0a (DroneHome)
        SurveyEndpoints.publishFirmware(1, "", "0a0a0a0a-0a0a0a0a-0a0a0a0a", "1.1.0", "fcupdate.xfw", file);
        UavUpgradePage1 page1 = openUpgrade();
        UpgradeTask task = upgrade(page1, 1);
        // Success means status 9, 100 percent, and a maximum equal to the file's 3000 bytes. The
        // FC then holds the file as m1.xfw with every byte equal.
        assertEquals(9, task.getStatus());
        assertEquals(100, task.getPercent());
        assertEquals(file.length, task.getMax());
        assertEquals(upgrade.getString(R.string.devices_uav_firmware_upgrade_complete_msg), dialogMessage());
        assertEquals("m1.xfw", DroneStub.state().installedPath);
        assertArrayEquals(file, DroneStub.state().installedData);
    }

    /** A module's firmware is downloaded (file link of the firmware system); a block damaged on the way fails the FC's check: the failure is shown. */
    @Test
    public void damagedBlockFailsTheChecksumAndTheFailureIsShown() {
        byte[] file = firmware(1500, 2);
        long hw = Version.from("1.0.0.0").toLong();
        FirmwarePeer.modules.add(new FirmwarePeer.Module(3, hw, Version.from("2.0.0.0").toLong(), new byte[]{3, 3, 3}));
        SurveyEndpoints.publishFirmware(3, Version.toString(hw), null, "2.1.0.0", "gps.fw", file);
        // The damaged block count is set to 1 before the upgrade starts.
        FirmwarePeer.damagedBlocks.set(1);
        UpgradeTask task = upgrade(openUpgrade(), 3);
        // A cloud call under /firmware_system_api/file/ shows the file was downloaded through its
        // link.
        assertTrue(CloudStub.calls().stream().anyMatch(c -> c.path.startsWith("/firmware_system_api/file/")));
        // The failed check ends at status 11 with the transfer-failed message, and installedData
        // stays null, so the FC kept nothing.
        assertEquals(11, task.getStatus());
        assertEquals(upgrade.getString(R.string.firmware_upgrade_transfer_failed), dialogMessage());
        assertNull(DroneStub.state().installedData);
    }

    /**
     * On the RC's Wi-Fi, the device list's RC row, its sheet's check-update button: the RC's main
     * module (type 1 on its module list, hardware 1.0.0.0, key 131) gets its newer firmware, block
     * by block, and the RC keeps the whole file.
     */
    @Test
    public void rcFirmwareFromTheCloudIsSentToTheRc() throws Exception {
        byte[] file = firmware(1800, 3);
        SurveyEndpoints.publishFirmware(131, "1.0.0.0", null, "1.4.0.0", "rc.fw", file);
        MainActivity home = onTheRcWifi();
        // The RC's row is found by the text of the device type name.
        String rc = home.getString(R.string.devices_device_type_acb);
        UpgradeTask task = upgrade(deviceRow(home, rc, ACBDeviceSheetDialog.class, RCUpgradeActivity.class), 131);
        assertEquals(9, task.getStatus());
        assertEquals(100, task.getPercent());
        assertEquals(upgrade.getString(R.string.firmware_upgrade_acb_update_complete), dialogMessage());
        // The RC's intake holds the received file under module type 1.
        assertArrayEquals(file, RcFirmwareIntake.installed.get(1));
    }

    private static MainActivity onTheRcWifi() throws Exception {
        // Stored in DroneHome.home, so tearDown closes this home and may delete a paired base.
        MainActivity home = DroneHome.home = SurveyHomeTest.signedInHome();
        SurveyMenuTest.onTheRcWifi(home.getApplication());
        // Waits up to 10 s until RCManager's current RC reports its link online.
        assertTrue("RC online", waitUntil(10000, () -> RCManager.INSTANCE.getCurrent().getLinkStatus().isOnLine()));
        return home;
    }

    /** Drawer Devices, the device's row once it is online, its sheet, check update. */
    private BaseUpgradePage1 deviceRow(MainActivity home, String name, Class<? extends AbstractDeviceSheetDialog> sheet,
                                       Class<? extends BaseFirmwareUpgradeActivity> screen) {
        SurveyMenuTest.drawer(R.id.btn_module_devices);
        devices = SurveyMenuTest.next(home, DeviceActivity.class);
        List<Device> listed = ReflectionHelpers.getField(devices, "deviceList");
        // Rows here are matched by name, not by SN as in openUpgrade, and the wait is up to 15 s.
        assertTrue(name + " online", waitUntil(15000, () -> listed.stream().anyMatch(d -> name.equals(d.getName()) && d.getOnline())));
        SurveyMenuTest.clickText(devices.findViewById(R.id.rv_device), name);
        return checkUpdate(sheet, screen);
    }

    /**
     * On the RC's Wi-Fi, a paired RTK base heard on the mesh (its DLS description), its row and
     * sheet: the base's main board (key 112, its hardware and firmware from its device info) gets
     * the newer firmware, in 800-byte blocks over the mesh, and the base keeps the whole file.
     */
    @Test
    public void xrtkFirmwareFromTheCloudIsSentToTheBase() throws Exception {
        byte[] file = firmware(2000, 4);
        // The hardware value 0x01000000 is the same one written first into the base's description
        // below, so the published firmware lines up with the base's main board.
        SurveyEndpoints.publishFirmware(112, Version.toString(0x01000000L), null, "1.3.0.0", "xrtk.fw", file);
        RtkBasePeer.Base base = RtkBasePeer.base;
        // A 104-byte little-endian description: the hardware int, then the base's firmware version
        // as an int, then the device id bytes, with the rest left zero.
        byte[] description = java.nio.ByteBuffer.allocate(104).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putInt(0x01000000).putInt((int) base.firmwareVersion).put(base.deviceId).array();
        // rtk is assigned as the entry is added, so tearDown removes it even if a later step
        // fails.
        MeshPeer.devices.add(rtk = new MeshPeer.Device(8, base.meshAddress, description));
        MainActivity home = onTheRcWifi();
        // Saved only after onTheRcWifi has signed in. The name "Base 1" is what deviceRow looks
        // for in the list.
        PrivateDB.Companion.getDatabase().deviceDao().saveDevice(new DeviceEntity(base.deviceId, 8, "Base 1", base.sn,
                base.meshAddress, new byte[0], "", System.currentTimeMillis()));
        UpgradeTask task = upgrade(deviceRow(home, "Base 1", RTKDeviceSheetDialog.class, XRTKUpgradeActivity.class), 112);
        assertEquals(9, task.getStatus());
        assertEquals(100, task.getPercent());
        assertEquals(upgrade.getString(R.string.xrtk_frimware_update_complet_restart), dialogMessage());
        // The base keeps the whole file as its first received firmware.
        assertArrayEquals(file, base.firmware.get(0));
    }

    /** As above, but the base's firmware file is gone from the firmware system once offered (its link answers 404): the failure is shown, nothing reaches the base. */
    @Test
    public void xrtkFirmwareDownloadFailureIsShown() throws Exception {
        // Same setup as the test above, with its own seed for the file.
        SurveyEndpoints.publishFirmware(112, Version.toString(0x01000000L), null, "1.3.0.0", "xrtk.fw", firmware(2000, 5));
        RtkBasePeer.Base base = RtkBasePeer.base;
        byte[] description = java.nio.ByteBuffer.allocate(104).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putInt(0x01000000).putInt((int) base.firmwareVersion).put(base.deviceId).array();
        MeshPeer.devices.add(rtk = new MeshPeer.Device(8, base.meshAddress, description));
        MainActivity home = onTheRcWifi();
        PrivateDB.Companion.getDatabase().deviceDao().saveDevice(new DeviceEntity(base.deviceId, 8, "Base 1", base.sn,
                base.meshAddress, new byte[0], "", System.currentTimeMillis()));
        BaseUpgradePage1 page1 = deviceRow(home, "Base 1", RTKDeviceSheetDialog.class, XRTKUpgradeActivity.class);
        // The firmware table is cleared after the page has listed the module, so the offer remains
        // but its file can no longer be served.
        CloudStub.table(SurveyEndpoints.FIRMWARE).clear();
        row(page1.requireView().findViewById(R.id.recycler_view), 0).findViewById(R.id.cb).performClick();   // key 112, the one module offered
        DroneHome.press(page1.requireView().findViewById(R.id.btn_upgrade));
        // No task status is awaited here; the failure dialog alone is checked.
        assertEquals(upgrade.getString(R.string.firmware_upgrade_transfer_failed), dialogMessage());
        // An empty firmware list on the base shows that no block reached it.
        assertTrue(base.firmware.isEmpty());
    }
}
