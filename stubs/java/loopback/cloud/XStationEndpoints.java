/*
 * Stand-in for the XStation's cloud side: the DPS camera-configuration server (XStationCameraApi,
 * host pdps.example) and the station's own HTTP API (cloud.gis.XStationApi, 192.168.11.65:8081).
 * Camera configurations are rows of "xstation_camera_configs" ({id, cameraMode, handleMode,
 * version, versionName, parameter}); act=latestPublish answers the one of the highest version,
 * act=all lists them. The station's flight files are rows of "xstation_files" ({id, taskName,
 * state, ...}): /manage/files lists them by state and deletes one by id.
 * Envelopes: {status, data} (DPS), {status, message, data} (station, GisApiResult).
 */
package loopback.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public final class XStationEndpoints {
    private XStationEndpoints() {
    }

    public static List<JsonObject> cameraConfigs() {
        return CloudStub.table("xstation_camera_configs");
    }

    public static List<JsonObject> files() {
        return CloudStub.table("xstation_files");
    }

    public static void install() {
        CloudStub.route("GET", "/vdps/camera\\.shtml", call -> {
            if (call.param("signature") == null || call.param("timestamp") == null || call.param("noise") == null) {
                return CloudStub.Reply.status(403);
            }
            JsonObject body = new JsonObject();
            if ("latestPublish".equals(call.param("act"))) {
                JsonObject latest = null;
                for (JsonObject row : cameraConfigs()) {
                    if (latest == null || row.get("version").getAsInt() > latest.get("version").getAsInt()) latest = row;
                }
                body.addProperty("status", latest == null ? 404 : 200);
                if (latest != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("id", latest.get("id").getAsString());
                    data.addProperty("cameraConfigId", latest.get("id").getAsString());
                    data.addProperty("version", latest.get("version").getAsInt());
                    data.addProperty("versionName", latest.get("versionName").getAsString());
                    body.add("data", data);
                }
            } else {
                JsonArray list = new JsonArray();
                for (JsonObject row : cameraConfigs()) list.add(row);
                body.addProperty("status", 200);
                body.add("data", list);
            }
            return CloudStub.Reply.json(body);
        });
        CloudStub.route("GET", "/manage/files", call -> {
            String state = call.param("state");
            JsonArray list = new JsonArray();
            for (JsonObject row : files()) {
                if (state == null || "-1".equals(state) || state.equals(row.get("state").getAsString())) list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("files", list);
            data.addProperty("total", list.size());
            return station(200, "ok", data);
        });
        CloudStub.route("DELETE", "/manage/files", call -> {
            String id = call.param("id");
            boolean removed = files().removeIf(row -> row.get("id").getAsString().equals(id));
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            return station(removed ? 200 : 404, removed ? "ok" : "file not found", data);
        });
    }

    private static CloudStub.Reply station(int code, String msg, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", code);
        body.addProperty("message", msg);
        body.add("data", CloudStub.GSON.toJsonTree(data));
        return CloudStub.Reply.json(body);
    }
}
