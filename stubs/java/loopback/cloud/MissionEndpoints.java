/*
 * Stand-in for the vendor cloud's survey-task endpoints (projects and their lands on the cloud
 * service; the task list, share records, land stages, photo upload tokens and finished-upload
 * reports of the geo service, its started surveys, their flight parameters, the lands' secrets
 * and stage resets; the image service's processing queue of the reported uploads) and
 * for the photo storage service that Qiniu's SDK uploads to in chunks (mkblk, bput, mkfile). Part
 * of the loopback cloud (CloudStub): what the app posts is kept in CloudStub tables and read back.
 */
package loopback.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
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

    /** Upload tokens the geo service issued (key, token). */
    public static final String UPLOAD_TOKENS = "mission.uploadTokens";
    /** Files the storage service (Qiniu's chunked upload) keeps: key, size, hash. */
    public static final String STORED = "mission.stored";
    /** Blocks of a chunked (resumable) upload in progress: ctx, data (Base64 of the bytes so far). */
    public static final String CHUNKS = "mission.chunks";
    /** Flights the app reported done (taskName, totalPicture, fileName). */
    public static final String FLIGHTS = "mission.flights";
    /** Finished uploads the app reported (taskUUID, fileName, fileSize, filePictureTotal). */
    public static final String UPLOADS = "mission.uploads";
    /** Surveys the app started (SurveyTask JSON, by its taskUuid: the land's guid). */
    public static final String SURVEYS = "mission.surveys";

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
        CloudStub.route("GET", "/vdps/qn.shtml", MissionEndpoints::uploadToken);
        CloudStub.route("POST", "/mkblk/(\\d+)", MissionEndpoints::makeBlock);
        CloudStub.route("POST", "/bput/([^/]+)/(\\d+)", MissionEndpoints::putChunk);
        CloudStub.route("POST", "/mkfile/(\\d+)(/.*)?", MissionEndpoints::makeFile);
        CloudStub.route("GET", "/vdps/aerial/blockTask.shtml", MissionEndpoints::finishUpload);
        CloudStub.route("POST", "/vdps/aerial/blockTask.shtml", MissionEndpoints::taskStages);
        CloudStub.route("GET", "/vdps/executionCache.shtml", MissionEndpoints::processing);
        CloudStub.route("GET", "/vdps/c500/airSurvey.shtml", call -> {
            String land = call.query.get("taskName");
            if (!"finishSurvey".equals(call.query.get("act")) || land == null) return CloudStub.Reply.status(404);
            JsonObject row = new JsonObject();
            for (String k : new String[]{"taskName", "totalPicture", "fileName"}) row.addProperty(k, call.query.get(k));
            CloudStub.table(FLIGHTS).add(row);
            return geo(0, "ok", null);
        });
        CloudStub.route("POST", "/vdps/c500/airSurvey.shtml", call -> "startSurvey".equals(call.query.get("act")) ? startSurvey(call) : null);
        CloudStub.route("GET", "/vdps/blockTask.shtml", call -> {
            if (!"getFlightParameter".equals(call.query.get("act"))) return null;
            JsonObject survey = find(SURVEYS, "taskUuid", call.query.get("taskUUID"));
            return survey == null ? geo(1, "no survey started for this task", null) : geo(0, "ok", survey.get("uavInfo"));
        });
        CloudStub.route("GET", "/vdps/aerial/blockTask.shtml", MissionEndpoints::secretOrReset);
        CloudStub.route("GET", "/uav/data/authority/delete", call -> {
            boolean gone = CloudStub.table(SHARES).removeIf(r -> r.get("uuid").getAsString().equals(call.query.get("uuid")));
            return gone ? geo(0, "ok", null) : geo(1, "no such share", null);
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

    /** The sign-in stand-in's answer to a call whose access_token it did not issue. */
    private static CloudStub.Reply refusal(CloudStub.Call call) {
        return AuthEndpoints.refusal(call.query.get("access_token"));
    }

    /** The project [uid] when it belongs to [account], else null. */
    private static JsonObject ownContract(JsonObject account, String uid) {
        JsonObject contract = uid == null ? null : find(CONTRACTS, "guid", uid);
        return contract != null && owner(account).equals(contract.get("_owner").getAsString()) ? contract : null;
    }

    /** The geo service's envelope: status (0 is success), message and, when given, the data. */
    static CloudStub.Reply geo(int status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return CloudStub.Reply.json(o);
    }

    /**
     * One page of [rows] as the geo service pages them ("pageIndex" from 1, "pageSize" 20 unless
     * asked): the page's rows under [rowsKey], its number under [pageKey], and the totals.
     */
    private static JsonObject page(CloudStub.Call call, List<JsonObject> rows, String pageKey, String rowsKey) {
        int page = Integer.parseInt(call.query.getOrDefault("pageIndex", "1"));
        int size = Integer.parseInt(call.query.getOrDefault("pageSize", "20"));
        JsonArray out = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < Math.min(rows.size(), from + size); i++) out.add(strip(rows.get(i)));
        JsonObject data = new JsonObject();
        data.addProperty(pageKey, page);
        data.addProperty("pageSize", size);
        data.addProperty("totalCount", rows.size());
        data.addProperty("totalPageCount", (rows.size() + size - 1) / size);
        data.add(rowsKey, out);
        return data;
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
        if (account == null) return refusal(call);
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
        if (account == null) return refusal(call);
        JsonObject contract = ownContract(account, contractUid);
        if (contract == null) return refused("no such project: " + contractUid);
        for (JsonElement e : JsonParser.parseString(blocks).getAsJsonArray()) {
            JsonObject block = e.getAsJsonObject();
            JsonObject old = find(BLOCKS, "guid", block.get("guid").getAsString());
            if (old != null) CloudStub.table(BLOCKS).remove(old);
            block.addProperty("_contract", contractUid);
            if (!block.has("secret") || block.get("secret").isJsonNull()) {
                block.addProperty("secret", old != null ? old.get("secret").getAsString() : UUID.randomUUID().toString().replace("-", ""));
            }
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
        if (account(call) == null) return refusal(call);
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
        if (account == null) return refusal(call);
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
        if (account == null) return refusal(call);
        String uid = call.param("uid");
        JsonObject contract = ownContract(account, uid);
        if (contract == null) return refused("no such project: " + uid);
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
            // Bing's Locations service geocodes a free-form query. This one only returns PLACES
            // rows whose name contains the query, ignoring case, and an empty query matches
            // nothing.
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
        // Baidu's place service refuses a call without a valid "ak" key in its status field. This
        // one never reads ak, unlike placeSearch above, which does check Bing's key.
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
            String key = call.query.get("name");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject t : CloudStub.table(TASKS)) {
                if (user == null || !user.equals(t.get("_user").getAsString())) continue;
                if (key != null && !key.isEmpty() && !t.toString().contains(key)) continue;
                mine.add(t);
            }
            return geo(0, "ok", page(call, mine, "pageIndex", "tasks"));
        }
        if ("read".equals(act)) {
            JsonObject t = find(TASKS, "uuid", call.query.get("taskUuid"));
            if (t == null) return geo(1, "no such task", null);
            JsonObject d = new JsonObject();
            d.add("taskUuid", t.get("uuid"));
            d.add("taskName", t.get("name"));
            for (String k : new String[]{"area", "extent", "address", "type", "typeDesc", "cameraType",
                    "aerialTime", "createTime", "resolution"}) {
                if (t.has(k)) d.add(k, t.get(k));
            }
            return geo(0, "ok", d);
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
        return geo(0, null, strip(share));
    }

    private static CloudStub.Reply listShares(CloudStub.Call call) {
        String user = call.query.get("userUuid");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject s : CloudStub.table(SHARES)) if (s.get("_user").getAsString().equals(user)) mine.add(s);
        return geo(0, null, page(call, mine, "currentPage", "authority"));
    }

    private static CloudStub.Reply cloudShare(CloudStub.Call call) {
        if (account(call) == null) return refusal(call);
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

    /** act=getUploadToken: a storage token whose policy scope names the key asked for. */
    private static CloudStub.Reply uploadToken(CloudStub.Call call) {
        String key = call.query.get("key");
        if (!"getUploadToken".equals(call.query.get("act")) || key == null || key.isEmpty()) {
            return geo(1, "no key", null);
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "survey:" + key);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String token = "loopback:" + UUID.randomUUID() + ":" + java.util.Base64.getUrlEncoder()
                .encodeToString(policy.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        JsonObject row = new JsonObject();
        row.addProperty("key", key);
        row.addProperty("token", token);
        CloudStub.table(UPLOAD_TOKENS).add(row);
        return geo(0, "ok", row);
    }

    /** The token of Qiniu's "Authorization: UpToken <token>" header when the geo service issued it, else null. */
    private static JsonObject upToken(CloudStub.Call call) {
        String auth = String.valueOf(call.header("Authorization"));
        // Qiniu refuses an upload token once its policy deadline has passed. Here the token is
        // only looked up by its text, so the deadline written into the policy by uploadToken is
        // never checked.
        return auth.startsWith("UpToken ") ? find(UPLOAD_TOKENS, "token", auth.substring(8)) : null;
    }

    /** A block's context after a chunk: the block's bytes so far under a new ctx; crc32 of the chunk taken. */
    private static CloudStub.Reply chunkTaken(byte[] block, byte[] chunk) {
        String ctx = UUID.randomUUID().toString().replace("-", "");
        JsonObject row = new JsonObject();
        row.addProperty("ctx", ctx);
        row.addProperty("data", java.util.Base64.getEncoder().encodeToString(block));
        CloudStub.table(CHUNKS).add(row);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(chunk);
        JsonObject o = new JsonObject();
        o.addProperty("ctx", ctx);
        o.addProperty("checksum", etag(chunk));
        o.addProperty("crc32", crc.getValue());
        // Qiniu's mkblk and bput replies also carry a host for the next chunk and an expired_at
        // for the ctx. This reply has only ctx, checksum, crc32 and offset, and a ctx kept in
        // CHUNKS never expires.
        o.addProperty("offset", block.length);
        return CloudStub.Reply.json(o);
    }

    private static CloudStub.Reply badToken() {
        JsonObject o = new JsonObject();
        o.addProperty("error", "bad token");
        return CloudStub.Reply.json(401, o);
    }

    /** Qiniu's chunked upload, first chunk of a block: mkblk/<block size>. */
    private static CloudStub.Reply makeBlock(CloudStub.Call call) {
        if (upToken(call) == null) return badToken();
        // Qiniu fixes a block at 4 MiB (less only for the last). This stub takes any block size in
        // the path and only checks that the first chunk is not larger than it.
        if (call.body.length > Long.parseLong(call.groups.get(0))) return CloudStub.Reply.json(400, refusedJson("chunk over block size"));
        return chunkTaken(call.body, call.body);
    }

    /** The next chunk of a block: bput/<ctx>/<offset>, the offset being the block's bytes so far. */
    private static CloudStub.Reply putChunk(CloudStub.Call call) {
        if (upToken(call) == null) return badToken();
        JsonObject prior = find(CHUNKS, "ctx", call.groups.get(0));
        if (prior == null) return CloudStub.Reply.json(701, refusedJson("no such context"));
        byte[] before = java.util.Base64.getDecoder().decode(prior.get("data").getAsString());
        if (before.length != Long.parseLong(call.groups.get(1))) return CloudStub.Reply.json(701, refusedJson("bad offset"));
        byte[] block = Arrays.copyOf(before, before.length + call.body.length);
        System.arraycopy(call.body, 0, block, before.length, call.body.length);
        return chunkTaken(block, call.body);
    }

    /** mkfile/<size>[/key/<urlsafe base64>]: the blocks of the posted ctx list, in order, become the key's file. */
    private static CloudStub.Reply makeFile(CloudStub.Call call) {
        JsonObject issued = upToken(call);
        if (issued == null) return badToken();
        java.util.regex.Matcher k = java.util.regex.Pattern.compile("/key/([^/]+)").matcher(String.valueOf(call.groups.get(1)));
        String key = k.find() ? new String(java.util.Base64.getUrlDecoder().decode(k.group(1)), java.nio.charset.StandardCharsets.UTF_8) : null;
        if (!issued.get("key").getAsString().equals(key)) return badToken();
        java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
        for (String ctx : call.text().split(",")) {
            JsonObject block = find(CHUNKS, "ctx", ctx.trim());
            if (block == null) return CloudStub.Reply.json(701, refusedJson("no such context " + ctx));
            byte[] b = java.util.Base64.getDecoder().decode(block.get("data").getAsString());
            file.write(b, 0, b.length);
        }
        byte[] data = file.toByteArray();
        if (data.length != Long.parseLong(call.groups.get(0))) return CloudStub.Reply.json(400, refusedJson("size differs"));
        return stored(key, data);
    }

    private static JsonObject refusedJson(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return o;
    }

    /** Keeps [data] as the file of [key]; the answer names the key and its hash. */
    private static CloudStub.Reply stored(String key, byte[] data) {
        CloudStub.table(STORED).removeIf(r -> r.get("key").getAsString().equals(key));
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", etag(data));
        JsonObject row = o.deepCopy();
        row.addProperty("size", data.length);
        CloudStub.table(STORED).add(row);
        return CloudStub.Reply.json(o);
    }

    /** act=finishDataUpload: accepted when the storage holds files under the task's uuid. */
    private static CloudStub.Reply finishUpload(CloudStub.Call call) {
        String task = call.query.get("taskUUID");
        if (!"finishDataUpload".equals(call.query.get("act")) || task == null) return CloudStub.Reply.status(404);
        long stored = CloudStub.table(STORED).stream().filter(r -> r.get("key").getAsString().startsWith(task + "/")).count();
        if (stored == 0) return geo(1, "no files stored for " + task, null);
        JsonObject row = new JsonObject();
        for (String k : new String[]{"taskUUID", "fileName", "fileSize", "filePictureTotal"}) {
            row.addProperty(k, call.query.get(k));
        }
        row.addProperty("stored", stored);
        CloudStub.table(UPLOADS).add(row);
        return geo(0, "ok", null);
    }

    /**
     * act=startSurvey: the posted SurveyTask is kept as its land's survey (taskUuid), replacing an
     * earlier one of that land.
     */
    private static CloudStub.Reply startSurvey(CloudStub.Call call) {
        JsonObject survey = call.json();
        if (!survey.has("taskUuid") || !survey.has("uavInfo")) return geo(1, "no task or uavInfo", null);
        String task = survey.get("taskUuid").getAsString();
        CloudStub.table(SURVEYS).removeIf(r -> r.get("taskUuid").getAsString().equals(task));
        CloudStub.table(SURVEYS).add(survey);
        return geo(0, "ok", null);
    }

    /**
     * act=getSecret: the secret of the stored land [taskUUID] (SecretResult: the land's id, its
     * secret, its owner's uuid). act=reset: the user's stored land goes back to the stage
     * esStageValue: the reports past it are dropped (below 201 its upload, below 200 its flight,
     * below 199 its started survey). Other acts go to the earlier route.
     */
    private static CloudStub.Reply secretOrReset(CloudStub.Call call) {
        String act = call.query.get("act"), task = call.query.get("taskUUID");
        if (!"getSecret".equals(act) && !"reset".equals(act)) return null;
        JsonObject block = task == null ? null : find(BLOCKS, "guid", task);
        JsonObject contract = block == null ? null : find(CONTRACTS, "guid", block.get("_contract").getAsString());
        if (contract == null) return geo(1, "no such task", null);
        if ("getSecret".equals(act)) {
            JsonObject secret = new JsonObject();
            secret.add("name", block.get("id"));
            secret.add("secret", block.get("secret"));
            secret.add("uuid", contract.get("_owner"));
            return geo(0, "ok", secret);
        }
        if (!contract.get("_owner").getAsString().equals(call.query.get("userGuid"))) return geo(1, "not the user's task", null);
        int stage = Integer.parseInt(call.query.getOrDefault("esStageValue", "-1"));
        if (stage < 201) CloudStub.table(UPLOADS).removeIf(r -> r.get("taskUUID").getAsString().equals(task));
        if (stage < 200) CloudStub.table(FLIGHTS).removeIf(r -> r.get("taskName").getAsString().equals(task));
        if (stage < 199) CloudStub.table(SURVEYS).removeIf(r -> r.get("taskUuid").getAsString().equals(task));
        return geo(0, "ok", null);
    }

    /**
     * act=getTaskStage over the posted land uuids: a land is waiting for its survey (-1) until the
     * app starts its survey (199), reports its flight done (200) and then its finished upload (its
     * images are processed, 201).
     */
    private static CloudStub.Reply taskStages(CloudStub.Call call) {
        if (!"getTaskStage".equals(call.query.get("act"))) return CloudStub.Reply.status(404);
        JsonArray out = new JsonArray();
        for (JsonElement uuid : JsonParser.parseString(call.text()).getAsJsonArray()) {
            boolean uploaded = find(UPLOADS, "taskUUID", uuid.getAsString()) != null;
            boolean flown = find(FLIGHTS, "taskName", uuid.getAsString()) != null;
            boolean started = find(SURVEYS, "taskUuid", uuid.getAsString()) != null;
            JsonObject stage = new JsonObject();
            stage.add("taskUUID", uuid);
            stage.addProperty("stage", uploaded ? 201 : flown ? 200 : started ? 199 : -1);
            stage.addProperty("stageDescription", uploaded ? "processing images" : flown ? "survey done" : started ? "survey started" : "waiting for survey");
            out.add(stage);
        }
        return geo(0, "ok", out);
    }

    /**
     * The image service's processing queue: the reported uploads (UPLOADS) in the order reported,
     * the first one processing, the rest waiting. act=getTaskTime: the task [taskName] of the user
     * [userGuid] (the owner of the land's project), type 2 (processing, time not yet known) or 1
     * with its waitingIndex (tasks ahead of it); none when the user has no such task.
     * act=getUserTaskQueue: the user's tasks in the queue, named as the app names their land
     * ("<project id>_<land id>"), status 1 (running) or 0 (waiting). Other acts go to other parts.
     */
    private static CloudStub.Reply processing(CloudStub.Call call) {
        String act = call.query.get("act"), user = String.valueOf(call.query.get("userGuid"));
        if (!"getTaskTime".equals(act) && !"getUserTaskQueue".equals(act)) return null;
        List<JsonObject> queue = CloudStub.table(UPLOADS);
        JsonArray out = new JsonArray();
        for (int i = 0; i < queue.size(); i++) {
            String task = queue.get(i).get("taskUUID").getAsString();
            JsonObject block = find(BLOCKS, "guid", task);
            JsonObject contract = block == null ? null : find(CONTRACTS, "guid", block.get("_contract").getAsString());
            if (contract == null || !user.equals(contract.get("_owner").getAsString())) continue;
            JsonObject t = new JsonObject();
            if ("getTaskTime".equals(act)) {
                if (!task.equals(call.query.get("taskName"))) continue;
                t.addProperty("taskName", task);
                t.addProperty("type", i == 0 ? 2 : 1);
                if (i > 0) t.addProperty("waitingIndex", i);
            } else {
                String id = block.get("id").getAsString();
                t.addProperty("name", id.contains("_") ? id : contract.get("id").getAsLong() + "_" + id);
                t.addProperty("status", i == 0 ? 1 : 0);
            }
            out.add(t);
        }
        return geo(0, "ok", out);
    }

    /** Qiniu's etag: 0x16 + SHA-1 of a file up to 4 MiB, else 0x96 + SHA-1 of its 4 MiB blocks' SHA-1s; URL-safe Base64. */
    static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            java.security.MessageDigest outer = java.security.MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte prefix;
            if (data.length <= block) {
                digest = outer.digest(data);
                prefix = 0x16;
            } else {
                for (int from = 0; from < data.length; from += block) {
                    java.security.MessageDigest inner = java.security.MessageDigest.getInstance("SHA-1");
                    inner.update(data, from, Math.min(block, data.length - from));
                    outer.update(inner.digest());
                }
                digest = outer.digest();
                prefix = (byte) 0x96;
            }
            byte[] out = new byte[digest.length + 1];
            out[0] = prefix;
            System.arraycopy(digest, 0, out, 1, digest.length);
            return java.util.Base64.getUrlEncoder().encodeToString(out);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
