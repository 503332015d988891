/*
 * Stand-in for the RC's own firmware intake, as RCFirmwareUpdater drives it through RC packs
 * (XLinkModule hands it commands 0x40-0x42): check (0x41: U8 module type, U32 size, U32 module
 * version; 1 when the RC has that module and the size is possible), start/stop (0x42: U8 0 start
 * after an accepted check, 1 stop: the file is kept for the module when every byte announced has
 * arrived; answered 1 or 0), blocks (0x40: U16 index, U16 total, data; the block that follows the
 * last one kept is appended, the last one again is only acknowledged; answered with index, total
 * and result 1 OK or 0 FAIL). All values little-endian.
 */
package loopback.drone;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RcFirmwareIntake {

    /** Firmware kept by the RC, by module type. */
    public static final Map<Integer, byte[]> installed = new ConcurrentHashMap<>();
    private static int type = -1, next;
    private static long size;
    private static boolean started;
    private static ByteArrayOutputStream received;

    private RcFirmwareIntake() {
    }

    public static synchronized void reset() {
        installed.clear();
        type = -1;
        started = false;
        received = null;
    }

    /** The reply data to an update command of the RC, or null for other commands. */
    static synchronized byte[] answer(int cmd, byte[] data, long... moduleTypes) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        switch (cmd) {
            case 0x41: {
                if (data.length < 9) return new byte[]{0};
                int t = data[0] & 0xFF;
                long s = in.getInt(1) & 0xFFFFFFFFL;
                boolean known = false;
                for (long m : moduleTypes) known |= m == t;
                type = known && s > 0 && s <= 16L << 20 ? t : -1;
                size = s;
                started = false;
                return new byte[]{(byte) (type >= 0 ? 1 : 0)};
            }
            case 0x42: {
                int status = data.length > 0 ? data[0] & 0xFF : -1;
                if (status == 0 && type >= 0) {
                    started = true;
                    received = new ByteArrayOutputStream();
                    next = 0;
                    return new byte[]{1};
                }
                if (status == 1 && started) {
                    started = false;
                    boolean whole = received.size() == size;
                    if (whole) installed.put(type, received.toByteArray());
                    type = -1;
                    return new byte[]{(byte) (whole ? 1 : 0)};
                }
                return new byte[]{0};
            }
            case 0x40: {
                int index = data.length >= 4 ? in.getShort(0) & 0xFFFF : -1;
                int total = data.length >= 4 ? in.getShort(2) & 0xFFFF : 0;
                int ok = 0;
                if (started && index == next && received.size() + data.length - 4 <= size) {
                    received.write(data, 4, data.length - 4);
                    next++;
                    ok = 1;
                } else if (started && index >= 0 && index == next - 1) {
                    ok = 1;                                  // its acknowledgement was lost: sent again
                }
                return ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) index).putShort((short) total).put((byte) ok).array();
            }
            default:
                return null;
        }
    }
}
