/*
 * Stand-in for the geo service's elevation data: the point elevations of the elevation service
 * (POST /front/aerial/elevation.shtml?act=getElevation, GeoApi.getElevation) and the DEM service
 * (GET /data/dem.shtml?act=listByExtent, GeoApi.getDEM). Both answer from one terrain model, the
 * rows of "elevation.terrain": an area (west, south, east, north in degrees) whose ground is a
 * plane, "elevation" metres at its south-west corner rising "perLng" metres per degree east and
 * "perLat" per degree north. getElevation answers {status 200, data: [{lat, lng, elevation}]} for
 * the asked points that lie in an area; listByExtent answers the DEM grid of the asked extent in
 * the layout DEMUtil reads, or 404 when no area holds any of it.
 */
package loopback.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ElevationEndpoints {
    /** The terrain: areas with a plane ground, as the class comment says. */
    public static final String TERRAIN = "elevation.terrain";
    /** Metres per DEM pixel. */
    static final float RESOLUTION = 5f;
    /** A pixel outside every area (the interpolator takes -10000 and below as no data). */
    static final float NULL_VALUE = -10000f;
    private static final double EARTH_RADIUS = 6378137;

    private ElevationEndpoints() {
    }

    /** Holds a plane ground over an area: [elevation] m at its south-west corner, rising per degree east and north. */
    public static void terrain(double west, double south, double east, double north, double elevation, double perLng, double perLat) {
        JsonObject row = new JsonObject();
        row.addProperty("west", west);
        row.addProperty("south", south);
        row.addProperty("east", east);
        row.addProperty("north", north);
        row.addProperty("elevation", elevation);
        row.addProperty("perLng", perLng);
        row.addProperty("perLat", perLat);
        CloudStub.table(TERRAIN).add(row);
    }

    public static void install() {
        CloudStub.route("POST", "/front/aerial/elevation\\.shtml", call -> {
            if (!"getElevation".equals(call.query.get("act"))) return null;
            JsonArray data = new JsonArray();
            JsonElement asked = call.json().get("locations");
            if (asked != null && asked.isJsonArray()) {
                for (JsonElement e : asked.getAsJsonArray()) {
                    double lat = e.getAsJsonObject().get("lat").getAsDouble();
                    double lng = e.getAsJsonObject().get("lng").getAsDouble();
                    double elevation = elevationAt(lat, lng);
                    if (Double.isNaN(elevation)) continue;
                    JsonObject point = new JsonObject();
                    point.addProperty("lat", lat);
                    point.addProperty("lng", lng);
                    point.addProperty("elevation", elevation);
                    data.add(point);
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("status", 200);
            body.addProperty("message", "ok");
            body.add("data", data);
            return CloudStub.Reply.json(body);
        });
        CloudStub.route("GET", "/data/dem\\.shtml", call -> {
            if (!"listByExtent".equals(call.query.get("act"))) return null;
            return dem(Double.parseDouble(call.query.get("xmin")), Double.parseDouble(call.query.get("ymin")),
                    Double.parseDouble(call.query.get("xmax")), Double.parseDouble(call.query.get("ymax")));
        });
    }

    /** The ground's elevation at a point: the plane of the first area holding it, or NaN. */
    static double elevationAt(double lat, double lng) {
        for (JsonObject a : CloudStub.table(TERRAIN)) {
            double west = a.get("west").getAsDouble(), south = a.get("south").getAsDouble();
            if (lng < west || lng > a.get("east").getAsDouble() || lat < south || lat > a.get("north").getAsDouble()) continue;
            return a.get("elevation").getAsDouble() + a.get("perLng").getAsDouble() * (lng - west)
                    + a.get("perLat").getAsDouble() * (lat - south);
        }
        return Double.NaN;
    }

    /**
     * The extent's DEM: a 128-byte header (little-endian: s32 version, s32 data type, f32
     * resolution, s32 pixel width, s32 pixel height, f32 lowest, highest and mean altitude, f64
     * xMin, xMax, yMin, yMax, f32 null value, 60 bytes zero), then one f32 altitude per pixel, row
     * by row from the north-west corner; pixels are RESOLUTION metres, the extent measured along
     * its north edge. 404 when no pixel lies in the terrain.
     */
    private static CloudStub.Reply dem(double xmin, double ymin, double xmax, double ymax) {
        double east = EARTH_RADIUS * Math.cos(Math.toRadians(ymax));
        int cols = (int) Math.ceil(east * Math.toRadians(xmax - xmin) / RESOLUTION);
        int rows = (int) Math.ceil(EARTH_RADIUS * Math.toRadians(ymax - ymin) / RESOLUTION);
        if (cols <= 0 || rows <= 0) return CloudStub.Reply.status(400);
        float[] grid = new float[rows * cols];
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        double sum = 0;
        int held = 0;
        for (int r = 0; r < rows; r++) {
            double lat = ymax - Math.toDegrees((r + 0.5) * RESOLUTION / EARTH_RADIUS);
            for (int c = 0; c < cols; c++) {
                double elevation = elevationAt(lat, xmin + Math.toDegrees((c + 0.5) * RESOLUTION / east));
                float v = Double.isNaN(elevation) ? NULL_VALUE : (float) elevation;
                grid[r * cols + c] = v;
                if (v == NULL_VALUE) continue;
                min = Math.min(min, v);
                max = Math.max(max, v);
                sum += v;
                held++;
            }
        }
        if (held == 0) return CloudStub.Reply.status(404);
        ByteBuffer b = ByteBuffer.allocate(128 + grid.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(1).putInt(1).putFloat(RESOLUTION).putInt(cols).putInt(rows);
        b.putFloat(min).putFloat(max).putFloat((float) (sum / held));
        b.putDouble(xmin).putDouble(xmax).putDouble(ymin).putDouble(ymax).putFloat(NULL_VALUE);
        b.position(128);
        for (float v : grid) b.putFloat(v);
        return CloudStub.Reply.bytes(b.array());
    }
}
