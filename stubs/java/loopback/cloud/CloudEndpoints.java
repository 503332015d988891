/*
 * Stand-in for the cloud's account and file services as the cloud client library calls them:
 * the account detail with the aircraft bound to it (CloudApi.getAccountDetail; AuthAPI/AuthApi
 * bindUav, unbindUav, renameUav) and a file store (a test keeps a file with putFile, GET fetches it,
 * honouring an HTTP Range header as DownloadTask sends it to resume). State is kept in CloudStub tables; the
 * account comes from the access token the sign-in stand-in (AuthEndpoints) issued.
 * Map tiles are art: the http tile addresses of the map's tile sources (".../vt/lyrs=...&x=&y=&z=")
 * are answered with a plain placeholder tile (a grey square with a grid line), reached through
 * osmdroid's proxy setting pointed here.
 */
package loopback.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import loopback.cloud.CloudStub.Call;
import loopback.cloud.CloudStub.Reply;

public final class CloudEndpoints {
    /** Rows: path, size, data (base64). */
    public static final String FILES = "cloud.files";
    /** Rows: account (guid), sn, name, fc_id, lock_at (1 bound, 0 unbound). */
    public static final String UAVS = "cloud.uavs";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private CloudEndpoints() {
    }

    public static void install() {
        CloudStub.route("GET", "/files/(.+)", CloudEndpoints::getFile);
        CloudStub.route("GET", "/app/c2000/account/detail", CloudEndpoints::accountDetail);
        CloudStub.route("GET", "/?app/ground/v1/uav/bind", call -> bind(call, 1));
        CloudStub.route("GET", "/?app/ground/v1/uav/unbind", call -> bind(call, 0));
        CloudStub.route("GET", "/?app/ground/v1/uav/rename", CloudEndpoints::rename);
        CloudStub.route("GET", "/vt/.*", call -> new Reply(200, "image/png", tile()));
    }

    private static byte[] tile;

    /** A plain 256 x 256 placeholder tile (PNG): grey, with a darker border line. */
    public static synchronized byte[] tile() {
        if (tile == null) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 256; y++) {
                for (int x = 0; x < 256; x++) image.setRGB(x, y, x == 0 || y == 0 ? 0x9E9E9E : 0xD6D6D6);
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "png", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            tile = out.toByteArray();
        }
        return tile;
    }

    /** Keeps a file at files/<path>; returns the address to fetch it from, relative to the stand-in. */
    public static String putFile(String path, byte[] data) {
        JsonObject row = null;
        for (JsonObject r : CloudStub.table(FILES)) if (r.get("path").getAsString().equals(path)) row = r;
        if (row == null) {
            row = new JsonObject();
            CloudStub.table(FILES).add(row);
        }
        row.addProperty("path", path);
        row.addProperty("size", data.length);
        row.addProperty("data", Base64.getEncoder().encodeToString(data));
        return "files/" + path;
    }

    private static Reply getFile(Call call) {
        JsonObject row = null;
        for (JsonObject r : CloudStub.table(FILES)) if (r.get("path").getAsString().equals(call.groups.get(0))) row = r;
        if (row == null) return Reply.status(404);
        byte[] data = Base64.getDecoder().decode(row.get("data").getAsString());
        String range = call.header("Range");
        if (range == null) return Reply.bytes(data);
        Matcher m = RANGE.matcher(range.trim());
        if (!m.matches()) return Reply.status(416);
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
        if (from == 0 && to == data.length - 1) return Reply.bytes(data);
        if (from > to) return Reply.status(416);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        return new Reply(206, "application/octet-stream", part);
    }

    private static Reply accountDetail(Call call) {
        JsonObject account = AuthEndpoints.accountOf(call.param("access_token"));
        if (account == null) return AuthEndpoints.refusal(call.param("access_token"));
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"username", "name", "guid", "avatar"}) detail.add(key, account.get(key));
        JsonArray uavs = new JsonArray();
        for (JsonObject uav : CloudStub.table(UAVS)) {
            if (uav.get("account").getAsString().equals(account.get("guid").getAsString()) && uav.get("lock_at").getAsInt() == 1) {
                JsonObject bean = new JsonObject();
                for (String key : new String[]{"sn", "name", "fc_id", "lock_at"}) bean.add(key, uav.get(key));
                uavs.add(bean);
            }
        }
        detail.add("uavs", uavs);
        return AuthEndpoints.envelope(200, "success", detail);
    }

    private static Reply bind(Call call, int lock) {
        JsonObject account = AuthEndpoints.accountOf(call.param("access_token"));
        if (account == null) return AuthEndpoints.refusal(call.param("access_token"));
        String sn = call.param("serial_number");
        if (sn == null || sn.trim().isEmpty()) return AuthEndpoints.envelope(4400, "serial_number is required", JsonNull.INSTANCE);
        JsonObject uav = uav(sn);
        if (uav != null && uav.get("lock_at").getAsInt() == 1
                && !uav.get("account").getAsString().equals(account.get("guid").getAsString())) {
            return AuthEndpoints.envelope(4401, "aircraft is bound to another account", JsonNull.INSTANCE);
        }
        if (uav == null) {
            if (lock == 0) return AuthEndpoints.envelope(4402, "aircraft is not bound", JsonNull.INSTANCE);
            uav = new JsonObject();
            uav.addProperty("sn", sn);
            uav.addProperty("name", sn);
            uav.addProperty("fc_id", "");
            CloudStub.table(UAVS).add(uav);
        }
        uav.addProperty("account", account.get("guid").getAsString());
        uav.addProperty("lock_at", lock);
        return AuthEndpoints.envelope(200, "success", JsonNull.INSTANCE);
    }

    private static Reply rename(Call call) {
        JsonObject account = AuthEndpoints.accountOf(call.param("access_token"));
        if (account == null) return AuthEndpoints.refusal(call.param("access_token"));
        JsonObject uav = uav(call.param("serial_number"));
        if (uav == null || !uav.get("account").getAsString().equals(account.get("guid").getAsString())) {
            return AuthEndpoints.envelope(4402, "aircraft is not bound", JsonNull.INSTANCE);
        }
        uav.addProperty("name", call.param("name"));
        return AuthEndpoints.envelope(200, "success", JsonNull.INSTANCE);
    }

    private static JsonObject uav(String sn) {
        for (JsonObject uav : CloudStub.table(UAVS)) if (uav.get("sn").getAsString().equals(sn)) return uav;
        return null;
    }
}
