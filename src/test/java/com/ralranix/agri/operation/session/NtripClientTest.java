/*
 * Runs CorsTask2 against the loopback NTRIP caster, with a Rover callback recording login, errors,
 * source table and RTCM bytes. waitFor polls a condition while idling the main looper, so
 * callbacks posted there get delivered. The first test logs in to a mount and decodes the header
 * of the first RTCM frame received; the second expects an authorisation failure for a wrong
 * password and a source table when the mount point is empty. The caster also records logins and
 * the GGA sentences it receives.
 */
package com.ralranix.agri.operation.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xa.kit.widget.xrtk.cors.CorsTask2;
import com.xa.kit.widget.xrtk.cors.exception.AuthorizeFailException;
import com.xa.kit.widget.xrtk.cors.interfaces.LoginCorsCallBack;
import com.xa.kit.widget.xrtk.cors.model.CorsUser;
import com.ralranix.agri.protocol.cors.model.GGAInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import loopback.ntrip.NtripCaster;

/** The NTRIP client (CorsTask2, as CloudRTCMManger.loginCross starts it) logs in to the loopback caster and streams RTCM. */
@RunWith(RobolectricTestRunner.class)
public class NtripClientTest {

    /**
     * Fields are volatile because the task's callbacks set them while the test thread polls.
     */
    static class Rover implements LoginCorsCallBack {
        final ByteArrayOutputStream rtcm = new ByteArrayOutputStream();
        volatile boolean loggedIn;
        volatile Throwable error;
        volatile String sourceTable;

        /**
         * Reports the same position as the mount's location below.
         */
        public GGAInfo onRequiredGGA() { return new GGAInfo(30.5, 114.3); }
        public void onRequestRTCMSource(String request) { sourceTable = request; }
        public synchronized void onRequestRTCM(byte[] data) { rtcm.write(data, 0, data.length); }
        public void onConnectError(Throwable t) { error = t; }
        public void onLoginSuccess() { loggedIn = true; }
        public void onDisconnect() { }
    }

    /**
     * NtripCaster.start supplies the caster's port, and is called each time a user is built.
     */
    private static CorsUser user(String mount, String name, String password) {
        CorsUser u = new CorsUser();
        u.server = "127.0.0.1";
        u.port = NtripCaster.start();
        u.mountPoint = mount;
        u.username = name;
        u.password = password;
        return u;
    }

    /**
     * Up to 200 rounds of 25 ms (about 5 s); it returns quietly on timeout, and the assertions
     * that follow detect a failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    @Test
    public void logsInAndStreamsRtcmToTheRover() throws Exception {
        NtripCaster.mount("LOOP32", "rover1", "s3cret", 2301, 30.5, 114.3, 25.0);
        Rover rover = new Rover();
        CorsTask2 task = new CorsTask2(user("LOOP32", "rover1", "s3cret"));
        task.setCallBack(rover);
        task.start();
        // An RTCM 3 frame is 3 header bytes, a payload (19 bytes for message 1005) and 3 CRC
        // bytes, 25 in all, so this waits for one whole frame and one GGA.
        waitFor(() -> rover.rtcm.size() >= 25 && !NtripCaster.ggas.isEmpty());
        task.cancel();
        assertTrue(rover.loggedIn);
        assertTrue(NtripCaster.logins.contains("rover1@LOOP32"));
        byte[] frame = rover.rtcm.toByteArray();
        // 0xD3 is the RTCM 3 preamble.
        assertEquals(0xD3, frame[0] & 0xFF);
        // The 10-bit length fits in its low byte here, giving a 19-byte payload.
        assertEquals(19, frame[2] & 0xFF);
        // message 1005 from station 2301
        assertEquals(1005, ((frame[3] & 0xFF) << 4) | ((frame[4] & 0xFF) >> 4));
        // The station id is the next 12 bits: 2301 = 0x8FD, the low nibble of byte 4 = 0x8 and
        // byte 5 = 0xFD.
        assertEquals(2301, ((frame[4] & 0x0F) << 8) | (frame[5] & 0xFF));
        // Accepts either the $GPGGA prefix or any talker's "GGA," sentence.
        assertTrue(NtripCaster.ggas.get(0).startsWith("$GPGGA") || NtripCaster.ggas.get(0).contains("GGA,"));
    }

    @Test
    public void wrongPasswordFailsAndEmptyMountReadsSourceTable() throws Exception {
        NtripCaster.mount("LOOP32", "rover1", "s3cret", 2301, 30.5, 114.3, 25.0);
        Rover bad = new Rover();
        CorsTask2 task = new CorsTask2(user("LOOP32", "rover1", "wrong"));
        task.setCallBack(bad);
        task.start();
        // Waits only for the error callback; a rejected login must also leave loggedIn false.
        waitFor(() -> bad.error != null);
        assertTrue(bad.error instanceof AuthorizeFailException);
        assertTrue(!bad.loggedIn);

        Rover table = new Rover();
        // An empty mount point asks the caster for its source table instead of a stream.
        CorsTask2 list = new CorsTask2(user("", "rover1", "s3cret"));
        list.setCallBack(table);
        list.start();
        waitFor(() -> table.sourceTable != null);
        // The source table lists the mount on an STR line.
        assertTrue(table.sourceTable.contains("STR;LOOP32;"));
    }
}
