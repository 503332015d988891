// Stand-in for the Baidu map SDK (com.baidu.mapapi): the SDK's place searches ask Baidu's place
// service over HTTP. This does the same (GET https://api.map.baidu.com/place/v2/<kind>), through the
// app's HostMapping so that the request reaches the loopback cloud when it is set.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralranix.cloud.util.HostMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** One place query of Baidu's place service; the places found (null when the request failed) reach the main thread. */
public final class PlaceService {
    /** A place: its name and BD-09 point. */
    public static final class Place {
        public final String name;
        public final LatLng location;

        Place(String name, LatLng location) {
            this.name = name;
            this.location = location;
        }
    }

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(HostMapping.INSTANCE)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceService() {
    }

    /** kind "suggestion" (answer in "result") or "search" (answer in "results"). */
    public static void query(String kind, String keyword, String region, Consumer<List<Place>> answer) {
        HttpUrl url = HttpUrl.get("https://api.map.baidu.com/place/v2/" + kind).newBuilder()
                .addQueryParameter("query", keyword == null ? "" : keyword)
                .addQueryParameter("region", region == null ? "" : region)
                .addQueryParameter("output", "json")
                .build();
        new Thread(() -> {
            List<Place> places = null;
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject o = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    if (o.has("status") && o.get("status").getAsInt() == 0) {
                        places = new ArrayList<>();
                        JsonElement list = o.has("result") ? o.get("result") : o.get("results");
                        if (list != null && list.isJsonArray()) {
                            for (JsonElement e : (JsonArray) list) {
                                JsonObject p = e.getAsJsonObject();
                                JsonObject loc = p.has("location") ? p.getAsJsonObject("location") : null;
                                places.add(new Place(p.get("name").getAsString(), loc == null ? null
                                        : new LatLng(loc.get("lat").getAsDouble(), loc.get("lng").getAsDouble())));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                places = null;
            }
            List<Place> found = places;
            MAIN.post(() -> answer.accept(found));
        }, "baidu-place").start();
    }
}
