/*
 * Stand-in for the vendor's app release service (the survey home's update check): releases are
 * published with POST /app/version (what the vendor's release console would do) and kept in the
 * table "app_releases"; GET /app/version/latest answers, in the AppApiResult envelope the app's
 * AppUpdateChecker parses, the release with the highest version_code for the asked package_name
 * and app_key, or data null when there is none.
 */
package loopback.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class SurveyEndpoints {
    public static final String RELEASES = "app_releases";

    private SurveyEndpoints() {
    }

    public static void install() {
        CloudStub.route("POST", "/app/version", SurveyEndpoints::publish);
        CloudStub.route("GET", "/app/version/latest", SurveyEndpoints::latest);
        installFirmware();
    }

    static CloudStub.Reply publish(CloudStub.Call call) {
        JsonObject release = call.json();
        if (release == null || !release.has("package_name") || !release.has("version_code")) {
            return CloudStub.Reply.json(400, envelope(400, "package_name and version_code are required", null));
        }
        release.addProperty("version_uuid", "v" + (CloudStub.table(RELEASES).size() + 1));
        release.addProperty("release_time", (int) (System.currentTimeMillis() / 1000));
        CloudStub.table(RELEASES).add(release);
        return CloudStub.Reply.json(envelope(200, "success", release));
    }

    static CloudStub.Reply latest(CloudStub.Call call) {
        String pkg = call.param("package_name");
        String key = call.param("app_key");
        JsonObject best = null;
        int count = 0;
        for (JsonObject r : CloudStub.table(RELEASES)) {
            if (!r.get("package_name").getAsString().equals(pkg)) continue;
            if (r.has("app_key") && !r.get("app_key").getAsString().equals(key == null ? "" : key)) continue;
            count++;
            if (best == null || r.get("version_code").getAsInt() > best.get("version_code").getAsInt()) best = r;
        }
        if (best == null) return CloudStub.Reply.json(envelope(404, "no release", null));
        JsonObject data = best.deepCopy();
        data.addProperty("release_count", count);
        return CloudStub.Reply.json(envelope(200, "success", data));
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("status_code", code);
        o.addProperty("message", message);
        return o;
    }

    // ---------------------------------------------------------------- firmware (the upgrade screens)
    /*
     * Stand-in for the vendor's firmware services. Firmware files are published (what the vendor's
     * firmware console would do: publishFirmware) into the table "firmware": module key (mtkey), the
     * hardware it is for, for the FC the FC's id, version, file name, release note and the file.
     * The FC firmware lookup (FirmwareService.getFCFirmware: GET / with id, aircraft, type) answers
     * in its plain-text form (VERSION:, FIRMWARE: the file in hex, DESCRIPTION:) the newest file for
     * that FC's id; the firmware system (NewFirmwareService.getFirmwareInfo: POST
     * /firmware_system_api/module_list_firmware, guid, access_token, area, body [{hardware, mtKey}])
     * answers {status, message, data: [{mtkey, hardware, module_name, module_uuid, firmware_info}]}
     * with the newest file of each key and hardware asked for, its file_link on the same host; GET
     * /firmware_system_api/file/<uuid> serves the file (FirmwareService.downloadFirmware).
     */
    public static final String FIRMWARE = "firmware";

    /** Publishes a firmware file: fcId for the FC's own firmware (mtkey 1), else the hardware it is for. */
    public static JsonObject publishFirmware(int mtkey, String hardware, String fcId, String version, String name, byte[] file) {
        JsonObject row = new JsonObject();
        row.addProperty("mtkey", mtkey);
        row.addProperty("hardware", hardware);
        if (fcId != null) row.addProperty("fc_id", fcId);
        row.addProperty("version", version);
        row.addProperty("file_name", name);
        row.addProperty("uuid", "fw" + (CloudStub.table(FIRMWARE).size() + 1));
        row.addProperty("release_note", name + " " + version);
        row.addProperty("data", java.util.Base64.getEncoder().encodeToString(file));
        CloudStub.table(FIRMWARE).add(row);
        return row;
    }

    static void installFirmware() {
        CloudStub.route("GET", "/", SurveyEndpoints::fcFirmware);
        CloudStub.route("POST", "/firmware_system_api/module_list_firmware", SurveyEndpoints::moduleFirmware);
        CloudStub.route("GET", "/firmware_system_api/file/([^/]+)", SurveyEndpoints::firmwareFile);
    }

    private static byte[] fileOf(JsonObject row) {
        return java.util.Base64.getDecoder().decode(row.get("data").getAsString());
    }

    /** The newest row matching, or null. */
    private static JsonObject newest(java.util.function.Predicate<JsonObject> matches) {
        JsonObject best = null;
        for (JsonObject r : CloudStub.table(FIRMWARE)) {
            if (!matches.test(r)) continue;
            if (best == null || compareVersions(r.get("version").getAsString(), best.get("version").getAsString()) > 0) best = r;
        }
        return best;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    static CloudStub.Reply fcFirmware(CloudStub.Call call) {
        String id = call.param("id");
        if (id == null || call.param("aircraft") == null) return null;     // not the FC firmware lookup
        JsonObject row = newest(r -> r.get("mtkey").getAsInt() == 1 && r.has("fc_id")
                && r.get("fc_id").getAsString().equalsIgnoreCase(id));
        if (row == null) return new CloudStub.Reply(200, "text/plain", "ERROR:no firmware for this FC\r\n".getBytes());
        String text = "VERSION:V" + row.get("version").getAsString() + "\r\n"
                + "FIRMWARE:" + com.ralranix.support.gis.util.HexString.valueOf(fileOf(row), "") + "\r\n"
                + "DESCRIPTION:" + row.get("release_note").getAsString() + "\r\n";
        return new CloudStub.Reply(200, "text/plain", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static CloudStub.Reply moduleFirmware(CloudStub.Call call) {
        if (AuthEndpoints.accountOf(call.param("access_token")) == null) return AuthEndpoints.refusal(call.param("access_token"));
        com.google.gson.JsonArray asked = com.google.gson.JsonParser.parseString(call.text()).getAsJsonArray();
        com.google.gson.JsonArray data = new com.google.gson.JsonArray();
        for (JsonElement e : asked) {
            int key = e.getAsJsonObject().get("mtKey").getAsInt();
            String hardware = e.getAsJsonObject().get("hardware").getAsString();
            JsonObject row = newest(r -> r.get("mtkey").getAsInt() == key && r.get("hardware").getAsString().equals(hardware));
            if (row == null) continue;
            JsonObject info = new JsonObject();
            info.addProperty("version_code", row.get("version").getAsString());
            info.addProperty("file_link", "http://" + call.host + "/firmware_system_api/file/" + row.get("uuid").getAsString());
            info.addProperty("file_name", row.get("file_name").getAsString());
            info.addProperty("file_size", String.valueOf(fileOf(row).length));
            info.addProperty("file_md5", md5(fileOf(row)));
            info.addProperty("firmware_release_note", row.get("release_note").getAsString());
            info.addProperty("firmware_uuid", row.get("uuid").getAsString());
            JsonObject module = new JsonObject();
            module.addProperty("mtkey", key);
            module.addProperty("hardware", hardware);
            module.addProperty("module_name", row.get("file_name").getAsString());
            module.addProperty("module_uuid", "module-" + key);
            module.add("firmware_info", info);
            data.add(module);
        }
        return AuthEndpoints.envelope(200, "success", data);
    }

    static CloudStub.Reply firmwareFile(CloudStub.Call call) {
        for (JsonObject r : CloudStub.table(FIRMWARE)) {
            if (r.get("uuid").getAsString().equals(call.groups.get(0))) return CloudStub.Reply.bytes(fileOf(r));
        }
        return CloudStub.Reply.status(404);
    }

    private static String md5(byte[] file) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(file)) out.append(String.format("%02x", b));
            return out.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
