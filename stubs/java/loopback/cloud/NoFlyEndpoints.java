/*
 * Stand-in for the no-fly zone server (com.ralranix.nofly.api.NoFlyAPI): the area list by pages
 * and a user's whitelist, answered from the tables "nofly_areas" (rows in NoFlyArea's JSON form:
 * id, type, lat, lng, radius, points, version) and "nofly_whitelist" (rows in NoFlyWhite's form:
 * nid, mguid, start_date, end_date). Every answer is the NoFlyResult envelope {"data": ...}.
 */
package loopback.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Once install() is called, CloudStub answers two GET routes; both return 403 when no secret
 * parameter is sent, areas cuts the stored rows into 1-based pages (page 1 and size 40 by
 * default), and whitelist keeps only rows whose mguid matches exactly.
 */
public final class NoFlyEndpoints {

    public static final String AREAS = "nofly_areas";
    public static final String WHITELIST = "nofly_whitelist";

    private NoFlyEndpoints() {
    }

    public static void install() {
        CloudStub.route("GET", "/api/nofly/areas", NoFlyEndpoints::areas);
        CloudStub.route("GET", "/api/nofly/whitelist", NoFlyEndpoints::whitelist);
    }

    /** One page of the areas; the data version is the newest version among the rows. */
    private static CloudStub.Reply areas(CloudStub.Call call) {
        if (call.param("secret") == null) return CloudStub.Reply.status(403);
        int page = Math.max(1, intParam(call, "page", 1));
        int size = Math.max(1, intParam(call, "pageSize", 40));
        List<JsonObject> rows = CloudStub.table(AREAS);
        long version = 0;
        for (JsonObject row : rows) {
            if (row.has("version")) version = Math.max(version, row.get("version").getAsLong());
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) data.add(rows.get(i));
        JsonObject paging = new JsonObject();
        paging.add("data", data);
        paging.addProperty("pageCount", (rows.size() + size - 1) / size);
        paging.addProperty("recordCount", rows.size());
        paging.addProperty("version", version);
        return envelope(paging);
    }

    /** The whitelist rows of the user named by mguid. */
    private static CloudStub.Reply whitelist(CloudStub.Call call) {
        if (call.param("secret") == null) return CloudStub.Reply.status(403);
        String user = call.param("mguid");
        JsonArray data = new JsonArray();
        for (JsonObject row : CloudStub.table(WHITELIST)) {
            if (user != null && row.has("mguid") && user.equals(row.get("mguid").getAsString())) data.add(row);
        }
        return envelope(data);
    }

    private static CloudStub.Reply envelope(com.google.gson.JsonElement data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return CloudStub.Reply.json(body);
    }

    private static int intParam(CloudStub.Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
