/*
 * Stand-in for the vendor cloud's survey-task endpoints (projects and their lands on the cloud
 * service; the task list, share records and upload tokens of the geo service). Part of the
 * loopback cloud (CloudStub): what the app posts is kept in CloudStub tables and read back.
 */
package loopback.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class MissionEndpoints {
    /** Projects (CsContract JSON) with a "_seq" cursor that grows on each change. */
    public static final String CONTRACTS = "mission.contracts";
    /** Lands (CsBlock JSON) with "_contract" naming their project. */
    public static final String BLOCKS = "mission.blocks";
    /** Guids of deleted projects. */
    public static final String DELETED = "mission.deleted";
    /** Survey tasks of the geo service (TaskEntity JSON) with "_user". */
    public static final String TASKS = "mission.tasks";
    /** Share records of the geo service. */
    public static final String SHARES = "mission.shares";

    /** Places that Bing's location search finds: name, lat, lng. */
    public static final String PLACES = "mission.places";
    /** Share links of the cloud service (type, keys, count_limit, title) by their "uid". */
    public static final String LINKS = "mission.links";

    private static long seq;

    private MissionEndpoints() {
    }

    public static void install() {
        CloudStub.route("POST", "/app/c2000/v4/contract/save", MissionEndpoints::saveContract);
        CloudStub.route("POST", "/app/c2000/contract/append_block",
                call -> appendBlocks(call, call.param("contract_uid"), call.param("block")));
        CloudStub.route("PUT", "/app/c2000/v4/block",
                call -> appendBlocks(call, call.query.get("contract_uid"), call.param("block")));
        CloudStub.route("GET", "/app/c2000/v4/block", MissionEndpoints::listBlocks);
        CloudStub.route("GET", "/app/c2000/v4/contract", MissionEndpoints::syncContracts);
        CloudStub.route("DELETE", "/app/v4/contract", MissionEndpoints::deleteContract);
        CloudStub.route("GET", "/?uav/task.shtml", MissionEndpoints::taskService);
        CloudStub.route("POST", "/uav/data/authority/create", MissionEndpoints::createShare);
        CloudStub.route("GET", "/uav/data/authority/list", MissionEndpoints::listShares);
        CloudStub.route("POST", "/app/share/create", MissionEndpoints::cloudShare);
        CloudStub.route("GET", "/REST/v1/Locations", MissionEndpoints::placeSearch);
        CloudStub.route("GET", "/place/v2/(suggestion|search)", MissionEndpoints::baiduPlaces);
        CloudStub.route("GET", "/uav/data/authority/delete", call -> {
            boolean gone = CloudStub.table(SHARES).removeIf(r -> r.get("uuid").getAsString().equals(call.query.get("uuid")));
            JsonObject o = new JsonObject();
            o.addProperty("status", gone ? 0 : 1);
            o.addProperty("message", gone ? "ok" : "no such share");
            return CloudStub.Reply.json(o);
        });
    }

    /** The cloud service's envelope: status 200 and the data. */
    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("message", "ok");
        if (data != null) o.add("data", data);
        return o;
    }

    static CloudStub.Reply refused(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 401);
        o.addProperty("message", message);
        return CloudStub.Reply.json(o);
    }

    /** The account the call's access_token belongs to (the sign-in stand-in's), or null. */
    private static JsonObject account(CloudStub.Call call) {
        String token = call.query.get("access_token");
        return token == null || token.isEmpty() ? null : AuthEndpoints.accountOf(token);
    }

    private static String owner(JsonObject account) {
        return account.get("guid").getAsString();
    }

    private static synchronized long nextSeq() {
        return ++seq;
    }

    private static JsonObject find(String table, String key, String value) {
        for (JsonObject row : CloudStub.table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(value)) return row;
        }
        return null;
    }

    private static CloudStub.Reply saveContract(CloudStub.Call call) {
        JsonObject account = account(call);
        if (account == null) return AuthEndpoints.refusal(call.query.get("access_token"));
        JsonObject contract = JsonParser.parseString(call.param("data")).getAsJsonObject();
        String guid = contract.get("guid").getAsString();
        JsonObject old = find(CONTRACTS, "guid", guid);
        if (old != null) CloudStub.table(CONTRACTS).remove(old);
        contract.addProperty("_seq", nextSeq());
        contract.addProperty("_owner", owner(account));
        CloudStub.table(CONTRACTS).add(contract);
        CloudStub.table(DELETED).removeIf(r -> r.get("guid").getAsString().equals(guid));
        return CloudStub.Reply.json(ok(null));
    }

    private static CloudStub.Reply appendBlocks(CloudStub.Call call, String contractUid, String blocks) {
        JsonObject account = account(call);
        if (account == null) return AuthEndpoints.refusal(call.query.get("access_token"));
        JsonObject contract = contractUid == null ? null : find(CONTRACTS, "guid", contractUid);
        if (contract == null || !owner(account).equals(contract.get("_owner").getAsString())) {
            return refused("no such project: " + contractUid);
        }
        for (JsonElement e : JsonParser.parseString(blocks).getAsJsonArray()) {
            JsonObject block = e.getAsJsonObject();
            JsonObject old = find(BLOCKS, "guid", block.get("guid").getAsString());
            if (old != null) CloudStub.table(BLOCKS).remove(old);
            block.addProperty("_contract", contractUid);
            if (!block.has("update_at")) block.addProperty("update_at", System.currentTimeMillis() / 1000);
            CloudStub.table(BLOCKS).add(block);
        }
        int count = 0;
        for (JsonObject b : CloudStub.table(BLOCKS)) if (b.get("_contract").getAsString().equals(contractUid)) count++;
        contract.addProperty("block_count", count);
        contract.addProperty("_seq", nextSeq());
        return CloudStub.Reply.json(ok(null));
    }

    private static CloudStub.Reply listBlocks(CloudStub.Call call) {
        if (account(call) == null) return AuthEndpoints.refusal(call.query.get("access_token"));
        String contractUid = call.query.get("contract_uid");
        JsonArray out = new JsonArray();
        for (JsonObject b : CloudStub.table(BLOCKS)) {
            if (b.get("_contract").getAsString().equals(contractUid)) out.add(strip(b));
        }
        return CloudStub.Reply.json(ok(out));
    }

    /**
     * Contracts changed after the cursor "position", oldest change first, at most "count"; the
     * reply's position is the cursor of the last one sent, or 0 when nothing is newer.
     */
    private static CloudStub.Reply syncContracts(CloudStub.Call call) {
        JsonObject account = account(call);
        if (account == null) return AuthEndpoints.refusal(call.query.get("access_token"));
        long position = Long.parseLong(call.query.getOrDefault("position", "0"));
        int count = Integer.parseInt(call.query.getOrDefault("count", "50"));
        List<JsonObject> newer = new ArrayList<>();
        for (JsonObject c : CloudStub.table(CONTRACTS)) {
            if (c.get("_seq").getAsLong() > position && owner(account).equals(c.get("_owner").getAsString())) newer.add(c);
        }
        newer.sort((a, b) -> Long.compare(a.get("_seq").getAsLong(), b.get("_seq").getAsLong()));
        JsonArray items = new JsonArray();
        long last = 0;
        for (JsonObject c : newer.subList(0, Math.min(count, newer.size()))) {
            items.add(strip(c));
            last = c.get("_seq").getAsLong();
        }
        JsonObject update = new JsonObject();
        update.addProperty("position", last);
        update.add("items", items);
        JsonArray delete = new JsonArray();
        for (JsonObject d : CloudStub.table(DELETED)) {
            if (owner(account).equals(d.get("_owner").getAsString())) delete.add(d.get("guid"));
        }
        JsonObject data = new JsonObject();
        data.add("update", update);
        data.add("delete", delete);
        return CloudStub.Reply.json(ok(data));
    }

    private static CloudStub.Reply deleteContract(CloudStub.Call call) {
        JsonObject account = account(call);
        if (account == null) return AuthEndpoints.refusal(call.query.get("access_token"));
        String uid = call.param("uid");
        JsonObject contract = uid == null ? null : find(CONTRACTS, "guid", uid);
        if (contract == null || !owner(account).equals(contract.get("_owner").getAsString())) {
            return refused("no such project: " + uid);
        }
        CloudStub.table(CONTRACTS).remove(contract);
        CloudStub.table(BLOCKS).removeIf(b -> b.get("_contract").getAsString().equals(uid));
        JsonObject d = new JsonObject();
        d.addProperty("guid", uid);
        d.addProperty("_owner", owner(account));
        CloudStub.table(DELETED).add(d);
        return CloudStub.Reply.json(ok(null));
    }

    /**
     * Bing's place search over the places kept in PLACES (name, lat, lng): those whose name holds
     * the query, ignoring case; the point's coordinates are [lat, lng] as Bing gives them.
     */
    private static CloudStub.Reply placeSearch(CloudStub.Call call) {
        JsonObject o = new JsonObject();
        String key = call.query.get("key");
        if (key == null || key.isEmpty()) {
            o.addProperty("statusCode", 401);
            o.addProperty("statusDescription", "Unauthorized");
            return CloudStub.Reply.json(401, o);
        }
        String q = call.query.getOrDefault("query", "").toLowerCase();
        JsonArray resources = new JsonArray();
        for (JsonObject p : CloudStub.table(PLACES)) {
            if (q.isEmpty() || !p.get("name").getAsString().toLowerCase().contains(q)) continue;
            JsonObject point = new JsonObject();
            point.addProperty("type", "Point");
            JsonArray coords = new JsonArray();
            coords.add(p.get("lat"));
            coords.add(p.get("lng"));
            point.add("coordinates", coords);
            JsonObject r = new JsonObject();
            r.add("name", p.get("name"));
            r.add("point", point);
            resources.add(r);
        }
        JsonObject set = new JsonObject();
        set.addProperty("estimatedTotal", resources.size());
        set.add("resources", resources);
        JsonArray sets = new JsonArray();
        sets.add(set);
        o.addProperty("statusCode", 200);
        o.addProperty("statusDescription", "OK");
        o.add("resourceSets", sets);
        return CloudStub.Reply.json(o);
    }

    /**
     * Baidu's place service ("suggestion" answers in "result", "search" in "results") over the
     * same PLACES, each point given in BD-09 as Baidu gives it (converted from the kept WGS-84).
     */
    private static CloudStub.Reply baiduPlaces(CloudStub.Call call) {
        String q = call.query.getOrDefault("query", "").toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonObject p : CloudStub.table(PLACES)) {
            if (q.isEmpty() || !p.get("name").getAsString().toLowerCase().contains(q)) continue;
            com.baidu.mapapi.model.LatLng bd = new com.baidu.mapapi.utils.CoordinateConverter()
                    .from(com.baidu.mapapi.utils.CoordinateConverter.CoordType.GPS)
                    .coord(new com.baidu.mapapi.model.LatLng(p.get("lat").getAsDouble(), p.get("lng").getAsDouble()))
                    .convert();
            JsonObject loc = new JsonObject();
            loc.addProperty("lat", bd.latitude);
            loc.addProperty("lng", bd.longitude);
            JsonObject r = new JsonObject();
            r.add("name", p.get("name"));
            r.add("location", loc);
            found.add(r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", "ok");
        o.add("suggestion".equals(call.groups.get(0)) ? "result" : "results", found);
        return CloudStub.Reply.json(o);
    }

    /** A copy without the stand-in's own fields (those starting with '_'). */
    static JsonObject strip(JsonObject row) {
        JsonObject out = new JsonObject();
        for (String k : row.keySet()) if (!k.startsWith("_")) out.add(k, row.get(k));
        return out;
    }

    /** The geo service's task list ("act=list") and task detail ("act=read"). */
    private static CloudStub.Reply taskService(CloudStub.Call call) {
        String act = call.query.get("act");
        if ("list".equals(act)) {
            String user = call.query.get("userUuid");
            int page = Integer.parseInt(call.query.getOrDefault("pageIndex", "1"));
            int size = Integer.parseInt(call.query.getOrDefault("pageSize", "20"));
            String key = call.query.get("name");
            JsonArray rows = new JsonArray();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject t : CloudStub.table(TASKS)) {
                if (user == null || !user.equals(t.get("_user").getAsString())) continue;
                if (key != null && !key.isEmpty() && !t.toString().contains(key)) continue;
                mine.add(t);
            }
            int from = Math.max(0, (page - 1) * size);
            for (int i = from; i < Math.min(mine.size(), from + size); i++) rows.add(strip(mine.get(i)));
            JsonObject data = new JsonObject();
            data.addProperty("pageIndex", page);
            data.addProperty("pageSize", size);
            data.addProperty("totalCount", mine.size());
            data.addProperty("totalPageCount", (mine.size() + size - 1) / size);
            data.add("tasks", rows);
            JsonObject o = new JsonObject();
            o.addProperty("status", 0);
            o.addProperty("message", "ok");
            o.add("data", data);
            return CloudStub.Reply.json(o);
        }
        if ("read".equals(act)) {
            JsonObject t = find(TASKS, "uuid", call.query.get("taskUuid"));
            JsonObject o = new JsonObject();
            o.addProperty("status", t == null ? 1 : 0);
            o.addProperty("message", t == null ? "no such task" : "ok");
            if (t != null) {
                JsonObject d = new JsonObject();
                d.add("taskUuid", t.get("uuid"));
                d.add("taskName", t.get("name"));
                for (String k : new String[]{"area", "extent", "address", "type", "typeDesc", "cameraType",
                        "aerialTime", "createTime", "resolution"}) {
                    if (t.has(k)) d.add(k, t.get(k));
                }
                o.add("data", d);
            }
            return CloudStub.Reply.json(o);
        }
        return CloudStub.Reply.status(404);
    }

    /** A share record of the posted ShareData (operator, type, tasks); the reply is the record. */
    private static CloudStub.Reply createShare(CloudStub.Call call) {
        JsonObject body = call.json();
        JsonObject share = new JsonObject();
        share.addProperty("uuid", UUID.randomUUID().toString());
        share.addProperty("time", System.currentTimeMillis());
        share.addProperty("type", body.has("type") ? body.get("type").getAsInt() : 0);
        share.addProperty("name", body.has("name") && !body.get("name").isJsonNull()
                ? body.get("name").getAsString() : "");
        share.add("tasks", body.has("tasks") ? body.get("tasks") : new JsonArray());
        share.addProperty("_user", body.has("operatorUuid") ? body.get("operatorUuid").getAsString() : "");
        CloudStub.table(SHARES).add(share);
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.add("data", strip(share));
        return CloudStub.Reply.json(o);
    }

    private static CloudStub.Reply listShares(CloudStub.Call call) {
        String user = call.query.get("userUuid");
        int page = Integer.parseInt(call.query.getOrDefault("pageIndex", "1"));
        int size = Integer.parseInt(call.query.getOrDefault("pageSize", "20"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject s : CloudStub.table(SHARES)) if (s.get("_user").getAsString().equals(user)) mine.add(s);
        JsonArray rows = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < Math.min(mine.size(), from + size); i++) rows.add(strip(mine.get(i)));
        JsonObject data = new JsonObject();
        data.addProperty("pageSize", size);
        data.addProperty("currentPage", page);
        data.addProperty("totalCount", mine.size());
        data.addProperty("totalPageCount", (mine.size() + size - 1) / size);
        data.add("authority", rows);
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.add("data", data);
        return CloudStub.Reply.json(o);
    }

    private static CloudStub.Reply cloudShare(CloudStub.Call call) {
        if (account(call) == null) return AuthEndpoints.refusal(call.query.get("access_token"));
        JsonObject share = new JsonObject();
        for (java.util.Map.Entry<String, String> e : CloudStub.parse(call.text()).entrySet()) {
            share.addProperty(e.getKey(), e.getValue());
        }
        String uid = UUID.randomUUID().toString();
        share.addProperty("uid", uid);
        CloudStub.table(LINKS).add(share);
        JsonObject o = ok(new com.google.gson.JsonPrimitive(uid));
        return CloudStub.Reply.json(o);
    }
}
