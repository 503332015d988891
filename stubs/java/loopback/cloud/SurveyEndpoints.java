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
}
