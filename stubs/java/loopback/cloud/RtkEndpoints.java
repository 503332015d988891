/*
 * Stand-in for the RTK station service (RTKApi and the RTK module's CorsService, host
 * station-service.example): stations are rows of the table "rtk_stations". rent_station_id lends a
 * base (by dev_id, matched whatever its case, as sharecode matches it) a station id, keeping the
 * position it reported; station_info and get_nearly_stations read those rows back; sharecode
 * stores a base's share code; who_use records who uses a base; get_rtcm_data (here and on the RTK
 * data service's default.aspx?method=api&action=get_rtcm_data, host rtk-mgr.example) answers a
 * held station's RTCM built from its row (its 1006 position message as hex), an unknown station
 * status 404. Envelope: {status, message, data}.
 */
package loopback.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public final class RtkEndpoints {
    /** The first id lent; later ones count up from it. */
    static final int FIRST_STATION_ID = 4001;

    private RtkEndpoints() {
    }

    public static void install() {
        CloudStub.route("GET", "/?api/rent_station_id", RtkEndpoints::rent);
        CloudStub.route("GET", "/?api/station_info", call -> {
            JsonObject row = byStationId(intParam(call, "station_id"));
            return envelope(row == null ? 404 : 200, row == null ? "station not found" : "ok", row == null ? null : info(row));
        });
        CloudStub.route("GET", "/?api/get_nearly_stations", call -> {
            double lat = num(call, "lat"), lng = num(call, "lng"), radius = num(call, "distance");
            JsonArray list = new JsonArray();
            for (JsonObject row : stations()) {
                if (distance(lat, lng, row.get("lat").getAsDouble(), row.get("lng").getAsDouble()) <= radius) {
                    JsonObject s = row.deepCopy();
                    s.addProperty("status", 1);
                    list.add(s);
                }
            }
            return envelope(200, "ok", list);
        });
        CloudStub.route("GET", "/?api/sharecode", call -> {
            JsonObject row = byDevId(call.param("dev_id"));
            String code = call.param("code");
            if (row == null || code == null || code.isEmpty()) {
                return envelope(404, "station not found", null);
            }
            row.addProperty("sharecode", code);
            row.addProperty("sharecode_hours", intParam(call, "hours"));
            String user = call.param("user_id") != null ? call.param("user_id") : call.param("user");
            row.addProperty("sharecode_user", user);
            JsonObject data = new JsonObject();
            data.addProperty("dev_id", row.get("dev_id").getAsString());
            data.addProperty("code", code);
            return envelope(200, "ok", data);
        });
        CloudStub.route("GET", "/?api/who_use", call -> {
            JsonObject use = new JsonObject();
            for (String k : new String[]{"user_id", "phone", "dev_id", "t", "lat", "lng"}) {
                use.addProperty(k, call.param(k));
            }
            CloudStub.table("rtk_users").add(use);
            return envelope(200, "ok", use);
        });
        CloudStub.route("GET", "/?api/get_rtcm_data", RtkEndpoints::rtcmData);
        CloudStub.route("GET", "/default.aspx", call -> "api".equals(call.query.get("method"))
                && "get_rtcm_data".equals(call.query.get("action")) ? rtcmData(call) : null);
    }

    /**
     * The station's RTCM: its 1006 (position of its row, as the NTRIP caster stand-in frames it)
     * as hex, when the "types" asked name it (or none are named); an unknown station is refused.
     */
    private static CloudStub.Reply rtcmData(CloudStub.Call call) {
        JsonObject row = byStationId(intParam(call, "station_id"));
        if (row == null) return envelope(404, "station not found", null);
        JsonObject data = new JsonObject();
        data.addProperty("dev_id", row.get("dev_id").getAsString());
        data.addProperty("station_id", row.get("station_id").getAsInt());
        JsonObject rtcm = new JsonObject();
        String types = call.query.get("types");
        if (types == null || types.matches(".*\\b1006\\b.*")) {
            byte[] frame = loopback.ntrip.NtripCaster.rtcm(loopback.ntrip.NtripCaster.position(1006, row.get("station_id").getAsInt(),
                    row.get("lat").getAsDouble(), row.get("lng").getAsDouble(), row.has("height") ? row.get("height").getAsDouble() : 0));
            StringBuilder hex = new StringBuilder();
            for (byte b : frame) hex.append(String.format("%02X", b & 0xFF));
            rtcm.addProperty("1006", hex.toString());
        }
        data.add("rtcm", rtcm);
        return envelope(200, "ok", data);
    }

    private static CloudStub.Reply rent(CloudStub.Call call) {
        String devId = call.param("dev_id");
        double lat = num(call, "lat"), lng = num(call, "lng");
        if (devId == null || devId.isEmpty()) return envelope(400, "dev_id missing", null);
        if (lat == 0.0 && lng == 0.0) return envelope(401, "no position", null);
        JsonObject row = byDevId(devId);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("dev_id", devId);
            row.addProperty("station_id", FIRST_STATION_ID + stations().size());
            row.addProperty("name", "");
            stations().add(row);
        }
        row.addProperty("lat", lat);
        row.addProperty("lng", lng);
        row.addProperty("work_mode", intParam(call, "work_mode"));
        row.addProperty("utc", (long) num(call, "time"));
        JsonObject data = new JsonObject();
        data.addProperty("station_id", row.get("station_id").getAsInt());
        data.addProperty("dev_id", devId);
        return envelope(200, "ok", data);
    }

    static List<JsonObject> stations() {
        return CloudStub.table("rtk_stations");
    }

    private static JsonObject info(JsonObject row) {
        JsonObject s = new JsonObject();
        s.addProperty("station_id", row.get("station_id").getAsInt());
        s.addProperty("dev_id", row.get("dev_id").getAsString());
        s.addProperty("name", row.get("name").getAsString());
        s.addProperty("latitude", row.get("lat").getAsDouble());
        s.addProperty("longitude", row.get("lng").getAsDouble());
        s.addProperty("work_mode", row.get("work_mode").getAsInt());
        s.addProperty("online", true);
        s.addProperty("status", 1);
        if (row.has("sharecode")) s.addProperty("sharecode", row.get("sharecode").getAsString());
        return s;
    }

    private static JsonObject byDevId(String devId) {
        for (JsonObject row : stations()) {
            if (row.get("dev_id").getAsString().equalsIgnoreCase(devId)) return row;
        }
        return null;
    }

    private static JsonObject byStationId(int id) {
        for (JsonObject row : stations()) {
            if (row.get("station_id").getAsInt() == id) return row;
        }
        return null;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double num(CloudStub.Call call, String name) {
        String v = call.param(name);
        return v == null || v.isEmpty() ? 0.0 : Double.parseDouble(v);
    }

    private static int intParam(CloudStub.Call call, String name) {
        return (int) num(call, name);
    }

    private static CloudStub.Reply envelope(int status, String message, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        if (data != null) body.add("data", CloudStub.GSON.toJsonTree(data));
        return CloudStub.Reply.json(body);
    }
}
