/*
 * Stand-in for the image service's 3D map view (ImageApi checkLaz and createTaskMapView). A survey
 * task of the geo service (MissionEndpoints.TASKS) holds the 3D products made for it ("hasLaz",
 * "hasEptTile"): checkLaz reports them; createTaskMapView gives the task's owner a map view address
 * on the image service for a task that has one and refuses the rest. Part of the loopback cloud
 * (CloudStub).
 */
package loopback.cloud;

import com.google.gson.JsonObject;

public final class MapViewEndpoints {
    private MapViewEndpoints() {
    }

    public static void install() {
        CloudStub.route("GET", "/vdps/executionCache.shtml", call -> {
            if (!"checkLaz".equals(call.query.get("act"))) return null;
            JsonObject task = task(call.query.get("taskUuid"));
            if (task == null) return MissionEndpoints.geo(1, "task not found", null);
            JsonObject data = new JsonObject();
            data.addProperty("hasLaz", has(task, "hasLaz"));
            data.addProperty("hasEptTile", has(task, "hasEptTile"));
            return MissionEndpoints.geo(0, "ok", data);
        });
        CloudStub.route("POST", "/mapView/createTaskMapView.do", call -> {
            JsonObject body = call.json();
            String uuid = body.has("taskUuid") ? body.get("taskUuid").getAsString() : null;
            JsonObject task = task(uuid);
            boolean ok = task != null && (has(task, "hasLaz") || has(task, "hasEptTile"))
                    && body.has("userUuid") && body.get("userUuid").getAsString().equals(task.get("_user").getAsString());
            JsonObject out = new JsonObject();
            out.addProperty("code", ok ? 200 : 404);
            out.addProperty("message", ok ? "ok" : "no 3D map of this task");
            if (ok) out.addProperty("data", "http://" + call.host + "/mapView/view.html?taskUuid=" + uuid);
            return CloudStub.Reply.json(out);
        });
    }

    private static JsonObject task(String uuid) {
        for (JsonObject t : CloudStub.table(MissionEndpoints.TASKS)) {
            if (t.has("uuid") && t.get("uuid").getAsString().equals(uuid)) return t;
        }
        return null;
    }

    private static boolean has(JsonObject task, String product) {
        return task.has(product) && task.get(product).getAsBoolean();
    }
}
