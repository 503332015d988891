/*
 * Stand-in for the drone's module list and firmware intake, as the upgrade screens reach them over
 * the Emu link (DroneStub, 127.0.0.1:6700). Command 16 (getModules, U8 page index) is answered with
 * the page asked for: page index, page count, then 24-byte module records (type, index, port,
 * status, hardware and firmware version U32, 12-byte id), 4 to a page. The first module is the FC
 * itself, from DroneStub's state (type 1, its versions, its id the addressed endpoint thrice as its
 * getFCInfo answer gives it); the others are those added to `modules`. Firmware blocks (command 48)
 * go to DroneStub's FC file system; while `damagedBlocks` is above 0, each written block arrives
 * with its first byte changed and is kept so, so the file's check fails its checksum.
 */
package loopback.drone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class FirmwarePeer {

    /** A module on the drone's bus. */
    public static final class Module {
        public final int type;
        public final long hardwareVersion, firmwareVersion;
        public final byte[] id;

        public Module(int type, long hardwareVersion, long firmwareVersion, byte[] id) {
            this.type = type;
            this.hardwareVersion = hardwareVersion;
            this.firmwareVersion = firmwareVersion;
            this.id = Arrays.copyOf(id, 12);
        }
    }

    public static final List<Module> modules = new CopyOnWriteArrayList<>();
    public static final AtomicInteger damagedBlocks = new AtomicInteger();
    private static final int PER_PAGE = 4;

    private FirmwarePeer() {
    }

    /** Starts the drone stand-in and adds these answers to it. */
    public static void install() {
        DroneStub.start();
        DroneStub.handle(DroneStub.TO_FROM_FC, 16, FirmwarePeer::modulesPage);
        DroneStub.handle(DroneStub.TO_FROM_FC, 48, FirmwarePeer::file);
    }

    /** Takes these answers away again (the modules added and the damage too). */
    public static void remove() {
        DroneStub.handle(DroneStub.TO_FROM_FC, 16, null);
        DroneStub.handle(DroneStub.TO_FROM_FC, 48, null);
        modules.clear();
        damagedBlocks.set(0);
    }

    private static byte[] modulesPage(DroneStub.Request r) {
        DroneStub.State s = DroneStub.state();
        byte[] fcId = new byte[12];
        for (int i = 0; i < 3; i++) System.arraycopy(r.address, 0, fcId, 4 * i, 4);
        List<Module> all = new ArrayList<>();
        all.add(new Module(1, s.hardwareVersion, s.firmwareVersion, fcId));
        all.addAll(modules);
        int page = r.data.length > 0 ? r.data[0] & 0xFF : 0;
        int pages = (all.size() + PER_PAGE - 1) / PER_PAGE;
        List<Module> shown = page < pages ? all.subList(page * PER_PAGE, Math.min(all.size(), (page + 1) * PER_PAGE)) : new ArrayList<>();
        ByteBuffer b = ByteBuffer.allocate(2 + 24 * shown.size()).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) page).put((byte) pages);
        int index = 0;
        for (Module m : shown) {
            b.put((byte) m.type).put((byte) index++).put((byte) 0).put((byte) 0);   // port 0, status online
            b.putInt((int) m.hardwareVersion).putInt((int) m.firmwareVersion).put(m.id);
        }
        return b.array();
    }

    private static byte[] file(DroneStub.Request r) {
        if (r.data.length > 12 && (r.data[0] & 0xFF) == 3 && damagedBlocks.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            byte[] data = r.data.clone();
            data[12] ^= (byte) 0x5A;
            r = new DroneStub.Request(r.cmd, r.toFrom, data, r.address, r.retry);
        }
        return DroneStub.fileSystem(r);
    }
}
