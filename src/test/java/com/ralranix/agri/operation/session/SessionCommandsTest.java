/*
 * Robolectric tests of the session layer. Most of them open a session over the Emu link to
 * DroneStub through EmuDrone, send commands built by CommandManager's flight-controller and
 * emulator command sets, and check what the stub stored or sent back. The others check fixed model
 * byte layouts, sub-pack assembly, the Emu link's pack splitting, a USB link whose device fails
 * every transfer, and the IoT proxy against IotServer, a refused port and a plain socket. EmuDrone
 * keeps static state, so tearDown closes its proxy and zeroes its counters after each test.
 */
package com.ralranix.agri.operation.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.ralranix.agri.operation.session.core.ISession;
import com.ralranix.agri.operation.session.core.RawBufferPack;
import com.ralranix.agri.operation.session.link.emu.EmuEndPoint;
import com.ralranix.agri.operation.session.link.emu.EmuLink;
import com.ralranix.agri.operation.session.link.emu.EmuLinkOption;
import com.ralranix.agri.operation.session.protocol.xstation.XStationFramePack;
import com.ralranix.agri.operation.session.session.SubPackResponse;
import com.ralranix.agri.operation.session.exception.CommandTimeoutException;
import com.ralranix.agri.operation.session.link.usb.UsbDeviceLink;
import com.ralranix.agri.operation.session.protocol.CommandManager;
import com.ralranix.agri.operation.session.protocol.emu.model.Emulator;
import com.ralranix.agri.operation.session.protocol.emu.model.EmulatorPositionParams;
import com.ralranix.agri.operation.session.protocol.fc.FCCommands;
import com.ralranix.agri.operation.session.protocol.fc.constant.EmuConstant;
import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig;
import com.ralranix.agri.operation.session.protocol.fc.model.FCDataA1;
import com.ralranix.agri.operation.session.protocol.fc.model.FCDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileOpen;
import com.ralranix.agri.operation.session.protocol.fc.model.HomeInfoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.SetFCConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetWayPointData;
import com.ralranix.agri.operation.session.protocol.fc.model.WayPointResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v2.SprayConfigResult;
import com.ralranix.agri.operation.session.protocol.rover.model.SetRoverHomeConfigData;
import com.ralranix.agri.operation.session.session.ISessionProxy;
import com.ralranix.agri.operation.session.session.IotSessionProxy;
import com.ralranix.geomatics.geosurvey.shell.SignedIn;
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol;
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import loopback.drone.DroneStub;
import loopback.drone.IotServer;

/** Session over the app's Emu link to the drone stand-in; commands built by CommandManager's ProtocolRetrofit. */
@RunWith(RobolectricTestRunner.class)
public class SessionCommandsTest {
    /**
     * The one flight-controller command set from CommandManager, shared by every test in the
     * class.
     */
    private final FCCommands fc = CommandManager.INSTANCE.getFcCommand();

    @After
    public void tearDown() {
        EmuDrone.close();
    }

    /**
     * Sends to the emulator UAV with a 500 ms timeout and returns the parsed result. A call that
     * fails comes out of execute as an exception instead of a value.
     */
    private static <T> T call(ISession s, com.ralranix.agri.operation.session.core.ICommand<T> c) {
        return s.call(c).setTo(EmuDrone.UAV).timeout(500).execute().getResult();
    }

    @Test
    public void sessionOpensClosesAndReopensOverEmuLink() throws Exception {
        // EmuDrone.open(true) resets the stub, and opened counts onOpenSuccess calls. Exactly one
        // call means the proxy opened once.
        ISession session = EmuDrone.open();
        assertEquals(1, EmuDrone.opened);
        SetFCConfigData set = new SetFCConfigData(1.5f, 2.5f, 3.5f, 4.5f, 3, 1, 120, 2, 44, 42, 0);
        assertTrue(call(session, fc.setFCConfig(set)));
        // Stopping the proxy must leave the old session reporting closed.
        EmuDrone.close();
        assertTrue(!session.isOpened());
        // Reconnect: a new proxy on the same local port, as SessionManager.startLocal rebuilds it.
        session = EmuDrone.open(false);
        // The stub was not reset, so the values written before the reconnect are read back: the
        // second argument 2.5 as pitchGain, the seventh, 120, as safetyHeight, and the tenth, 42,
        // as safeVoltageL2.
        FCConfig read = call(session, fc.getFCConfig());
        assertEquals(2.5f, read.pitchGain, 0f);
        assertEquals(120, read.safetyHeight);
        assertEquals(42, read.safeVoltageL2);
    }

    @Test
    public void fcConfigSendsItsErrorFlag() throws Exception {
        ISession session = EmuDrone.open();
        SetFCConfigData set = new SetFCConfigData(1.5f, 2.5f, 3.5f, 4.5f, 3, 1, 120, 2, 44, 42, 1);
        assertTrue(call(session, fc.setFCConfig(set)));
        // The last constructor argument is 1, and the stub's stored config must hold it at byte
        // 26.
        assertEquals(1, DroneStub.state().fcConfig[26]);   // the error flag follows the voltage bytes
    }

    @Test
    public void commandsPackSendAndParseTheirModels() throws Exception {
        ISession session = EmuDrone.open();
        // Places the emulated UAV at 30.5, 114.25, height 12.3, before the waypoint and flight
        // commands.
        byte[] position = new EmulatorPositionParams(EmulatorPositionParams.OBJ_UAV, 30.5, 114.25, 12.3).getData();
        assertTrue(call(session, CommandManager.INSTANCE.getEmuCommand()
                .getEmulator(new Emulator(EmuConstant.COMMAND_SET_POSITION, position))));
        SetWayPointData wp = new SetWayPointData().setIndex(3).setLatitude(30.625).setLongitude(114.375).setHeight(50.5);
        assertTrue(call(session, fc.setWayPoint(wp)));
        WayPointResult back = call(session, fc.getWayPoint(3));
        // Coordinates come back as integers scaled by 10^7: 30.625 gives 306250000 and 114.375
        // gives 1143750000. Height comes back in tenths, so 50.5 gives 505.
        assertEquals(306250000, back.latitude);
        assertEquals(1143750000, back.longitude);
        assertEquals(505, back.height);
        assertTrue(call(session, fc.setFlight(1, 0)));        // take off
        FCDataResult data = call(session, fc.getFCData());
        assertEquals(1, data.FlightMode);
        assertEquals(3, data.FlightStatus);     // taking off (FlightStatus.TAKEOFF)
        // After take-off, the position and home longitude reported are the emulator position set
        // above: 30.5 gives 305000000 and 114.25 gives 1142500000.
        assertEquals(305000000, data.Latitude);
        assertEquals(1142500000, data.HomeLongitude);
        HomeInfoResult home = call(session, fc.getHomeInfo());
        assertEquals(305000000, home.TakeoffLatitude);
    }

    @Test
    public void timeoutAndBadRepliesFailTheCall() throws Exception {
        ISession session = EmuDrone.open();
        // The stub stops answering command 4, the one getFCData sends. With a 100 ms timeout and
        // two retries, the call ends in CommandTimeoutException.
        DroneStub.dropReplies(4, 10);
        try {
            session.call(fc.getFCData()).setTo(EmuDrone.UAV).timeout(100).retry(2).execute();
            fail("no timeout");
        } catch (CommandTimeoutException expected) {
        }
        assertEquals(3, DroneStub.count(4));          // first send and two retries
        // A reply with a bad checksum is dropped, and the retry gets the answer.
        DroneStub.garbleReplies(29, 1);
        HomeInfoResult home = session.call(fc.getHomeInfo()).setTo(EmuDrone.UAV).timeout(200).retry(1).execute().getResult();
        assertTrue(home != null);
        // Two requests reached the stub: the one whose reply was garbled and the retry.
        assertEquals(2, DroneStub.count(29));
        // A reply too short for its model fails the call.
        DroneStub.handle(DroneStub.TO_FROM_FC, 48, r -> new byte[]{1});
        try {
            call(session, fc.fileOpen(new FCFileOpen.Param(10, "/a".getBytes())));
            fail("bad reply parsed");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("invalid result buffer"));
        } finally {
            // The stub is static, so the one-byte handler is removed here to keep it from
            // affecting later tests.
            DroneStub.handle(DroneStub.TO_FROM_FC, 48, null);
        }
    }

    @Test
    public void xrtkStationSearchCarriesItsChannel() {
        XRTKProtocol xrtk = new XRTKProtocolRetrofit().create(XRTKProtocol.class);
        // The search command's payload is exactly the channel byte: channel 12 gives {12}.
        assertArrayEquals(new byte[]{12}, xrtk.searchStationByChannel(12).getData());
    }

    /** A USB connection to a device that is gone: every bulk transfer fails at once. */
    @Implements(UsbDeviceConnection.class)
    public static class UnpluggedConnection {
        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            // Claiming succeeds, so the link gets as far as transferring and only the transfers
            // fail.
            return true;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // -1 is the failure value of bulkTransfer, returned here for every call.
            return -1;
        }
    }

    @Test
    @Config(shadows = UnpluggedConnection.class)
    public void usbLinkClosesWhenItsDeviceIsGone() throws Exception {
        UsbInterface control = new UsbInterface(0, 0, null, 2, 2, 1), data = new UsbInterface(1, 0, null, 10, 0, 0);
        control.setEndpoints(new Parcelable[0]);
        // By the USB standard, 0x01 is a bulk OUT endpoint and 0x81 a bulk IN endpoint, since bit
        // 7 gives the direction and attribute 2 means bulk.
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, 2, 64, 0), new UsbEndpoint(0x81, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 50);
        configuration.setInterfaces(new Parcelable[]{control, data});
        UsbDevice rc = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, 2, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() { public String getSerial(String packageName) { return "1"; } });
        UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        // The second argument grants permission for the device, so the link can open it.
        Shadows.shadowOf(usb).addOrUpdateUsbDevice(rc, true);
        UsbDeviceLink link = new UsbDeviceLink(RuntimeEnvironment.getApplication(), new UsbDeviceLink.Option());
        link.open();
        try {
            // Polls up to 100 × 20 ms, or 2 s, for the link to close itself once its transfers
            // fail.
            for (int i = 0; i < 100 && link.isOpen(); i++) Thread.sleep(20);
            assertTrue(!link.isOpen());
        } finally {
            // close runs even if the assertion fails, so a link left open does not reach later
            // tests.
            link.close();
        }
    }

    /** Models whose layout is fixed: the rover's home point fills its 20 bytes, the spray config reply is read whole. */
    @Test
    public void roverHomeAndSprayConfigKeepTheirLayouts() {
        // A default-built model still fills the full 20 bytes.
        assertEquals(20, new SetRoverHomeConfigData().getBuffer().length);
        SprayConfigResult spray = new SprayConfigResult();
        // The fields are little-endian 16-bit values: {16,0} gives 16, {5,0} gives 5, {0x90,1}
        // gives 0x190 = 400 and {44,1} gives 0x12C = 300.
        spray.setBuffer(new byte[]{16, 0, 5, 0, (byte) 0x90, 1, 44, 1});
        assertEquals(16, spray.pumpFlow);
        assertEquals(5, spray.headSpeed);
        assertEquals(400, spray.width);
        assertEquals(300, spray.dose);
    }

    /** The status frame is 49 bytes: a shorter one is left alone, and the A1's velocities follow the whole frame. */
    @Test
    public void fcStatusFrameIsReadWhole() {
        FCDataResult shortFrame = new FCDataResult();
        shortFrame.setBuffer(new byte[48]);
        // 48 bytes is one short of the frame, so setBuffer keeps nothing and getBuffer returns
        // null.
        assertEquals(null, shortFrame.getBuffer());
        byte[] a1 = new byte[53];
        a1[48] = 1;                   // SonarEnabled
        // xV reads bytes 49 and 50, {100,0}, as 100.
        a1[49] = 100;                 // xV
        a1[51] = -50;                 // yV (little-endian S16)
        a1[52] = -1;
        FCDataA1 data = new FCDataA1();
        data.setBuffer(a1);
        assertEquals(1, data.SonarEnabled);
        assertEquals(100, data.xV);
        assertEquals(-50, data.yV);
    }

    /** A sub pack sent twice counts once: the reply is not complete while another is missing. */
    @Test
    public void repeatedSubPackDoesNotCompleteTheReply() {
        SubPackResponse<Object> response = new SubPackResponse<>(null, 7);
        // The sequence numbers 0, 0, 1 go out of 2 sub packs. Only after seq 1 arrives are both
        // present, because the repeated 0 does not count as the second pack.
        for (int seq : new int[]{0, 0, 1}) {
            XStationFramePack pack = new XStationFramePack();
            pack.setSubPackSqe(seq);
            pack.setSubPackNum(2);
            response.putSubPack(pack);
            assertEquals(seq == 1, response.isSubPacksCompleted());
        }
        // The duplicate is not stored again, so the reply holds two sub packs.
        assertEquals(2, response.getSubPacks().size());
    }

    /** With a pack resolver set, the Emu link cuts each datagram into the resolver's packs and passes them on. */
    @Test
    public void emuLinkPassesResolvedPacksOn() throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        int port;
        // Binding port 0 picks a free port, and the probe socket is closed again so the link can
        // bind that port as its local end.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        try (DatagramSocket peer = new DatagramSocket(0, lo)) {
            EmuLinkOption option = new EmuLinkOption();
            EmuDrone.fluent(option, "setLocal", new EmuEndPoint(lo, port));
            EmuDrone.fluent(option, "setRemote", new EmuEndPoint(lo, peer.getLocalPort()));
            EmuLink link = new EmuLink(option);
            // Each pack takes two bytes from the queue, so the 4-byte datagram becomes {1,2} and
            // then {3,4}.
            link.setDataPackAdapter(queue -> new RawBufferPack(new byte[]{queue.take(), queue.take()}));
            List<byte[]> packs = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The listener adds packs from the link's side while the test polls, so the list must
            // accept writes from another thread.
            link.setOnReceivedListener((pack, from) -> packs.add(pack.getBuffer()));
            link.open();
            try {
                peer.send(new DatagramPacket(new byte[]{1, 2, 3, 4}, 4, lo, port));
                // Waits up to 3 s for both packs. The second must be the last two bytes of the
                // datagram.
                assertTrue(SignedIn.waitUntil(3000, () -> packs.size() == 2));
                assertArrayEquals(new byte[]{3, 4}, packs.get(1));
            } finally {
                link.close();
            }
        }
    }

    /** The IoT proxy tells its listener that the remote session opened, or that every attempt failed. */
    @Test
    public void iotProxyReportsItsOpenAndItsFailure() throws Exception {
        IotServer.start();
        List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ISessionProxy.OnSessionStatusListener listener = new ISessionProxy.OnSessionStatusListener() {
            public void onOpenSuccess() { seen.add("open"); }
            public void onOpenFault(ISessionProxy.SessionError e) { seen.add("fault"); }
            public void onDisconnect() { seen.add("gone"); }
        };
        IotSessionProxy proxy = new IotSessionProxy(Collections.emptyList(), null);
        proxy.setOnSessionStatusListener(listener);
        proxy.start();
        // IotServer accepts the proxy, and onOpenSuccess must arrive within 5 s.
        assertTrue(SignedIn.waitUntil(5000, () -> seen.contains("open")));
        proxy.stop();
        // The port property is saved here so the finally block can restore it for other tests.
        String port = System.getProperty("geosurvey.iot.port");
        // The socket is bound and closed at once, so its port is free and connections to it are
        // refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("geosurvey.iot.port", String.valueOf(closed.getLocalPort()));
        }
        try {
            IotSessionProxy refused = new IotSessionProxy(Collections.emptyList(), null);
            refused.setOnSessionStatusListener(listener);
            refused.start();
            // The connection is refused, so onOpenFault must arrive within 10 s.
            assertTrue(SignedIn.waitUntil(10000, () -> seen.contains("fault")));
            refused.stop();
            // A server without the trusted certificate reads nothing of the sign-in in the clear.
            try (ServerSocket plain = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                System.setProperty("geosurvey.iot.port", String.valueOf(plain.getLocalPort()));
                IotSessionProxy overPlain = new IotSessionProxy(Collections.singletonList("0A1B2C3D4E5F60718293A4C3"), null);
                overPlain.start();
                ByteArrayOutputStream read = new ByteArrayOutputStream();
                // Reads what the proxy sends to the plain socket. The 3 s timeout applies to each
                // read, so reading stops at end of stream or after 3 s without data.
                try (Socket client = plain.accept()) {
                    client.setSoTimeout(3000);
                    InputStream in = client.getInputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) read.write(buffer, 0, n);
                } catch (java.net.SocketTimeoutException e) {
                    // all that came in 3 s
                }
                plain.close();
                overPlain.stop();
                assertTrue(read.size() > 0);
                // ISO-8859-1 maps each byte to one char, so the bytes are searched as they
                // arrived. Some bytes must have come in, and none of them may contain
                // IotServer.CLIENT_ID.
                assertTrue(!read.toString(StandardCharsets.ISO_8859_1.name()).contains(IotServer.CLIENT_ID));
            }
        } finally {
            // Restores the IoT port saved before the refused and plain-socket cases.
            System.setProperty("geosurvey.iot.port", port);
        }
    }
}
