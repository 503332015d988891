package com.ralranix.agri.operation.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralranix.agri.operation.session.core.BroadCallback;
import com.ralranix.agri.operation.session.core.ISession;
import com.ralranix.agri.operation.session.link.wifi.WiFiLink;
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption;
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand;
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint;
import com.ralranix.agri.operation.session.protocol.dls.DLSPack;
import com.ralranix.agri.operation.session.protocol.dls.model.DiscoveryDevice;
import com.ralranix.agri.operation.session.session.WiFiSessionProxy;
import com.ralranix.agri.operation.session.util.MeshManager;
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint;
import com.ralranix.agri.operation.session.protocol.CommandManager;
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands;
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommandApi;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationCameraConfig;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationDeviceInfo;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationSetName;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loopback.drone.MeshPeer;
import loopback.drone.XLinkModule;

/** The Wi-Fi session to the mesh stand-in: DLS discovery (as MeshDeviceDiscoveryHelper sends it) and XStation requests (as XStationDataLooper makes them). */
@RunWith(RobolectricTestRunner.class)
public class WiFiMeshTest {
    private WiFiSessionProxy proxy;

    private ISession open() throws Exception {
        WiFiLinkOption option = new WiFiLinkOption();
        try (DatagramSocket free = new DatagramSocket(0)) {
            option.setLocalPort(free.getLocalPort());
        }
        option.setRemoteAddress(InetAddress.getByName(MeshPeer.HOST));
        option.setBroadcastAddress(InetAddress.getByName(MeshPeer.HOST));
        option.setRemotePort(MeshPeer.start());
        proxy = new WiFiSessionProxy(new WiFiLink(option), new com.ralranix.agri.operation.session.session.WiFiSession.Option());
        proxy.start();
        for (int i = 0; i < 100 && (proxy.getSession() == null || !proxy.getSession().isOpened()); i++) Thread.sleep(20);
        return proxy.getSession();
    }

    @After
    public void tearDown() {
        if (proxy != null) proxy.stop();
    }

    @Test
    public void dlsFindReportsEachDeviceOnTheMesh() throws Exception {
        MeshPeer.devices.clear();
        MeshPeer.finds.clear();
        MeshPeer.devices.add(new MeshPeer.Device(DLSPack.DEVICE_TYPE_UAV_P, new byte[]{10, 1, 2, 3},
                0x01000000L, 0x01020003L, "UAV-000000001".getBytes()));
        MeshPeer.devices.add(new MeshPeer.Device(DLSPack.DEVICE_TYPE_RTK, new byte[]{10, 8, 0, 9},
                0x02000000L, 0x02000001L, "RTK-000000002".getBytes()));
        ISession session = open();

        List<DiscoveryDevice> found = new ArrayList<>();
        session.call(new DLSFindCommand<Object>(Object.class))
                .setTo(new DLSMeshEndPoint(MeshManager.INSTANCE.getBroadcastAddress()))
                .retry(1).timeout(300)
                .asyncCall(new BroadCallback() {
                    public void onBroadStarted(boolean success) { }
                    public void onBroading(byte[] pack) { synchronized (found) { found.add(DiscoveryDevice.Companion.from(pack)); } }
                    public void onBroadFinished(List<byte[]> packs) { }
                });
        for (int i = 0; i < 100 && (MeshPeer.finds.size() < 2 || found.size() < 2); i++) Thread.sleep(20);
        assertEquals(2, MeshPeer.finds.size());                 // the find and one resend
        assertTrue(found.size() >= 2);                          // both devices answer the first find
        DiscoveryDevice uav = found.stream().filter(d -> d.getDeviceType() == DLSPack.DEVICE_TYPE_UAV_P).findFirst().get();
        assertEquals(0x01020003L, uav.getDescription().getFirmwareVersion());
        assertEquals("UAV-00000000", new String(uav.getDescription().getDeviceId()));
        assertEquals(MeshPeer.HOST, InetAddress.getByAddress(uav.getAddress()).getHostAddress());
        assertTrue(found.stream().anyMatch(d -> d.getDeviceType() == DLSPack.DEVICE_TYPE_RTK));
    }

    @Test
    public void xstationRequestsGoInSubPacksAndSetNameReadsBack() throws Exception {
        MeshPeer.xstation = new MeshPeer.XStation();
        ISession session = open();
        XStationCommandApi api = CommandManager.INSTANCE.getXstationCommand();
        XStationDeviceInfo info = session.call(api.getDeviceInfo(new XStationDeviceInfo()))
                .setTo(XSTATION).timeout(2000).asyncCall().execute().getResult();
        assertTrue(info.getSuccess());
        assertEquals(MeshPeer.xstation.sn, info.getData().getSn());
        XStationSetName rename = new XStationSetName();
        rename.addParam("name", "Field station 7");
        assertTrue(session.call(api.xstationSetName(rename)).setTo(XSTATION).timeout(2000)
                .asyncCall().execute().getResult().getSuccess());
        info = session.call(api.getDeviceInfo(new XStationDeviceInfo()))
                .setTo(XSTATION).timeout(2000).asyncCall().execute().getResult();
        assertEquals("Field station 7", info.getData().getName());
        assertTrue(MeshPeer.xstation.requests.get(1).contains("/device/setName"));
        // A rename without a name is refused.
        XStationSetName empty = new XStationSetName();
        assertTrue(!session.call(api.xstationSetName(empty)).setTo(XSTATION).timeout(2000)
                .asyncCall().execute().getResult().getSuccess());
    }

    /** XStationDataLooper.endpoint. */
    private static final UsbEndPoint XSTATION = new UsbEndPoint("10.0.3.5");

    @Test
    public void cameraConfigAndSetNameAreDifferentStationCommands() {
        XStationCommandApi api = CommandManager.INSTANCE.getXstationCommand();
        assertNotEquals(api.xstationSetName(new XStationSetName()).getCommandId(),
                api.updateCameraConfig(new XStationCameraConfig()).getCommandId());
    }

    @Test
    public void configModeIsEnteredAndLeftOnTheXLinkModule() throws Exception {
        XLinkModule.reset();
        ISession session = open();
        session.call(XLinkHSCommands.Companion.enterConfigMode()).timeout(500).retry(2).execute();
        assertArrayEquals(new byte[]{(byte) 0x88, 0x77, 0x66, 0x55}, Arrays.copyOfRange(XLinkModule.memory, 0x10, 0x14));
        session.call(XLinkHSCommands.Companion.exitConfigMode()).timeout(500).retry(2).execute();
        assertArrayEquals(new byte[4], Arrays.copyOfRange(XLinkModule.memory, 0x10, 0x14));
    }
}
