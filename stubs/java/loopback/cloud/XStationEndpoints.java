/*
 * Stand-in for the XStation's cloud side: the DPS camera-configuration server (XStationCameraApi,
 * host pdps.example). Camera configurations are rows of "xstation_camera_configs" ({id, cameraMode,
 * handleMode, version, versionName, parameter}); act=latestPublish answers the one of the highest
 * version, act=all lists them. Envelope: {status, data}.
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
    }
}
