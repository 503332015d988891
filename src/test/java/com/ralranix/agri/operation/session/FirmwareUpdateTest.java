/*
 * Runs FCFirmwareUpdater over an Emu session to the drone stub and checks the status, progress and
 * errors given to a recording listener, plus what the stub stored and received. Each test opens a
 * fresh session through EmuDrone, writes a temporary firmware file and calls start. The assertions
 * follow start directly, so the tests rely on the update finishing before start returns. The
 * stub's request log is read afterwards to check the delete commands it was sent.
 */
package com.ralranix.agri.operation.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralranix.agri.operation.session.core.ISession;
import com.ralranix.agri.operation.session.update.IUpdater;
import com.ralranix.agri.operation.session.update.OnUpdateListener;
import com.ralranix.agri.operation.session.update.UpdateException;
import com.ralranix.agri.operation.session.update.UpdateProgress;
import com.ralranix.agri.operation.session.update.fc.FCFirmwareUpdater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import loopback.drone.DroneStub;

/** The FC firmware updater sends a file in 256-byte blocks over the Emu session and reports progress and errors. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /**
     * Keeps only the latest status and error, but every progress percent in order.
     */
    static class Listener implements OnUpdateListener {
        final List<Integer> percents = new ArrayList<>();
        int status;
        Throwable error;

        public void onUpdateStatusChanged(int status, Throwable e) { this.status = status; this.error = e; }
        public void onUpdateProgress(UpdateProgress p) { percents.add(p.getPercent()); }
    }

    /**
     * Stops the proxy and zeroes EmuDrone's counters, so each test opens its own session.
     */
    @After
    public void tearDown() {
        EmuDrone.close();
    }

    @Test
    public void fcFirmwareIsSentInBlocksWithProgress() throws Exception {
        ISession session = EmuDrone.open();
        byte[] firmware = new byte[1000];
        // A byte pattern that changes from one byte to the next (i*7+3 cut to a byte), so a lost,
        // repeated or reordered block shows up in the installed copy.
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7 + 3);
        File file = File.createTempFile("fcfw", ".bin");
        Files.write(file.toPath(), firmware);
        Listener listener = new Listener();
        new FCFirmwareUpdater(RuntimeEnvironment.getApplication(), session, EmuDrone.UAV, file,
                "/firmware/fc.bin", listener).start();
        assertEquals(IUpdater.Status.INSTANCE.getUPDATE_OK(), listener.status);
        // 1000 bytes = 3 × 256 + 232, so four blocks and four progress reports.
        assertEquals(4, listener.percents.size());               // 256 + 256 + 256 + 232 bytes
        assertEquals(100, (int) listener.percents.get(3));
        assertEquals("/firmware/fc.bin", DroneStub.state().installedPath);
        assertArrayEquals(firmware, DroneStub.state().installedData);
    }

    @Test
    public void oldFirmwareIsDeletedByItsPathOnly() throws Exception {
        ISession session = EmuDrone.open();
        File file = File.createTempFile("fcfw", ".bin");
        // 300 bytes is enough here; this test looks only at the delete requests.
        Files.write(file.toPath(), new byte[300]);
        Listener listener = new Listener();
        new FCFirmwareUpdater(RuntimeEnvironment.getApplication(), session, EmuDrone.UAV, file,
                "/firmware/fc.bin", listener).start();
        assertEquals(IUpdater.Status.INSTANCE.getUPDATE_OK(), listener.status);
        int deletes = 0;
        for (DroneStub.Request r : DroneStub.received()) {
            // Requests with id 48 and first data byte 8 are counted as file deletes.
            if (r.id == 48 && r.data[0] == 8) {                      // file delete
                assertEquals(0, r.data[1]);                          // one file, not every file
                deletes++;
            }
        }
        // At least two deletes: the destination path and its '@' variant.
        assertTrue(deletes >= 2);                                    // destPath and its '@' variant
    }

    @Test
    public void missingFileReportsAnError() throws Exception {
        ISession session = EmuDrone.open();
        Listener listener = new Listener();
        // The source file does not exist, so the updater must report an error rather than send any
        // blocks.
        new FCFirmwareUpdater(RuntimeEnvironment.getApplication(), session, EmuDrone.UAV,
                new File("/nonexistent/fc.bin"), "/firmware/fc.bin", listener).start();
        assertEquals(IUpdater.Status.INSTANCE.getERROR(), listener.status);
        assertEquals(FCFirmwareUpdater.ERR_SRC_FILE_NOT_FOUND, ((UpdateException) listener.error).getCode());
        // Id-48 requests still reach the stub, at least twice, even though the update fails.
        assertTrue(DroneStub.count(48) >= 2);                     // the delete attempts still go out
    }
}
