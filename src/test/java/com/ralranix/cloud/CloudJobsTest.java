/*
 * Checks the cloud client library against the loopback cloud stub and a raw HTTP peer. Requests
 * run through XARequest or Retrofit calls. The stub's call log is read back through lastCall, and
 * failures are caught by failure and turned into text by CloudExceptionMessage. Cloud.INSTANCE,
 * MobileAPI.INSTANCE, HostMapping, NetManager's connectivity service and the stub's log are shared
 * process-wide, so a test that redirects the host or takes the network down puts it back in a
 * finally block. Downloads run in the background: listener callbacks write into one-element arrays
 * or lists, and waitUntil polls them.
 */
package com.ralranix.cloud;

import static com.ralranix.geomatics.geosurvey.shell.SignedIn.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.gson.JsonParseException;
import com.ralranix.cloud.agri.exception.AgriApiException;
import com.ralranix.cloud.agri.exception.AuthApiException;
import com.ralranix.cloud.agri.model.TeamBean;
import com.ralranix.cloud.exception.HttpServerException;
import com.ralranix.cloud.util.CloudExceptionMessage;
import com.ralranix.cloud.util.HostMapping;
import com.ralranix.cloud.util.NetManager;
import com.ralranix.cloud.util.ResultGsonConverterFactory;
import com.ralranix.cloud.util.XARequest;
import com.ralranix.cloud.util.header.DynamicHeader;
import com.ralranix.cloud.util.header.HeaderInterceptor;
import com.ralranix.cloud.util.download.DownloadStateEnum;
import com.ralranix.cloud.util.download.DownloadTask;
import com.ralranix.cloud.util.download.IDownloadListener;
import com.ralranix.geomatics.cloud.MobileAPI;
import com.ralranix.geomatics.cloud.model.cloud.Account;
import com.ralranix.geomatics.cloud.model.cloud.ApiResult;
import com.ralranix.geomatics.geosurvey.shell.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import loopback.cloud.CloudEndpoints;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import loopback.cloud.CloudStub;

/** The cloud client library's jobs: its facades against the loopback cloud, its errors, its downloads. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    /**
     * Walks the whole log and overwrites found on each match, so it returns the latest request
     * whose path equals the argument exactly, or null when there is none.
     */
    private static CloudStub.Call lastCall(String path) {
        CloudStub.Call found = null;
        for (CloudStub.Call c : CloudStub.calls()) if (c.path.equals(path)) found = c;
        return found;
    }

    /**
     * Lets a lambda that throws checked exceptions, or that returns a value, be passed to failure.
     */
    interface Action {
        Object run() throws Throwable;
    }

    /**
     * Returns whatever the call throws, of any type.
     */
    private static Throwable failure(Action call) {
        try {
            call.run();
        } catch (Throwable e) {
            return e;
        }
        // This throw sits after the try block, so the catch cannot swallow it: a call that
        // succeeds fails the test instead of returning null.
        throw new AssertionError("no error");
    }

    // ---- facades send client auth, device and token, and parse the answers ----

    @Test
    public void facadesSendClientAuthDeviceAndTokenAndReadTheAnswers() throws Throwable {
        SignedIn s = SignedIn.open();
        // Basic credential expected on both facades, built as Base64 of "id:secret" in UTF-8.
        String basic = "Basic " + Base64.getEncoder().encodeToString(
                "YOUR_AUTH_CLIENT_ID:YOUR_AUTH_CLIENT_SECRET".getBytes(StandardCharsets.UTF_8));
        CloudStub.Call login = lastCall("/oauth2/token/access_token");
        assertEquals(basic, login.header("Authorization"));
        assertTrue(login.header("Device").startsWith("APP="));

        // The token goes out as the access_token query parameter, while the Authorization header
        // still carries the client's Basic credential, as the next two lines check.
        List<TeamBean> teams = new XARequest<>(Cloud.INSTANCE.getUSER().getTeams(s.accessToken(), 0)).execute();
        assertEquals(s.account.get("team").getAsString(), teams.get(0).getGuid());
        assertEquals(s.accessToken(), lastCall("/app/v4/team").query.get("access_token"));
        assertEquals(basic, lastCall("/app/v4/team").header("Authorization"));

        // the survey side's facade: bind an aircraft, then read it back in the account detail
        MobileAPI.INSTANCE.setDeviceInfo("ID=RC1;APP=1;OS=T");
        // The bind must come first: the account detail read next is expected to list the serial
        // just bound as its first uav.
        assertEquals(200, MobileAPI.INSTANCE.getAuthService().bindUav(s.accessToken(), "SN-0042").execute().body().getStatus());
        ApiResult<Account> detail = MobileAPI.INSTANCE.getCloudService().getAccountDetail(s.accessToken()).execute().body();
        assertEquals(s.account.get("guid").getAsString(), detail.getData().guid);
        assertEquals("SN-0042", detail.getData().uavs.get(0).sn);
        // The device string set above is sent verbatim as the Device header.
        assertEquals("ID=RC1;APP=1;OS=T", lastCall("/app/c2000/account/detail").header("Device"));
        assertEquals(basic, lastCall("/app/ground/v1/uav/bind").header("Authorization"));
    }

    // ---- the errors the facades raise and the messages the library maps them to ----

    @Test
    public void cloudCodesServerErrorBadJsonTimeoutAndNoNetworkBecomeTheirMessages() throws Exception {
        // Keeps the stub's base URL so HostMapping can be pointed back at it after the raw peer.
        String base = CloudStub.start();
        Application app = RuntimeEnvironment.getApplication();
        CloudExceptionMessage messages = new CloudExceptionMessage(app);
        Cloud cloud = Cloud.INSTANCE;

        // A token the stub never issued fails with code 4301. The cast makes any other exception
        // type fail the test with ClassCastException.
        Throwable unknownToken = failure(() -> new XARequest<>(cloud.getUSER().getMyTeam("never-issued")).execute());
        assertEquals(4301, ((AuthApiException) unknownToken).getCode());
        SignedIn s = SignedIn.open();
        Throwable notMember = failure(() -> new XARequest<>(cloud.getUSER().setMyTeam(s.accessToken(), "no-such-team")).execute());
        assertEquals(4330, ((AgriApiException) notMember).getCode());
        // Cloud-side codes are shown as the server message plus the fullwidth comma, "错误码: C" and
        // the code, for example C4330.
        assertEquals("not a member of this team，错误码: C4330", messages.getMessage(notMember));

        // The handler answers from the request head: the team list gets a plain-text 500, my_team
        // gets a 200 whose body the converter rejects, and any other request gets null, so no
        // answer is sent.
        try (RawPeer peer = new RawPeer(head -> head.contains("/app/v4/team?")
                ? RawPeer.http(500, "text/plain", "boom".getBytes())
                : head.contains("/app/v4/account/my_team") ? RawPeer.http(200, "application/json", "{\"status\":200,\"message\":\"\",\"data\":{\"id\":\"x\"}}".getBytes())
                : null, -1)) {
            // Every facade request now goes to the peer until the finally block restores the base.
            HostMapping.point(peer.url("/"));
            Throwable server = failure(() -> new XARequest<>(cloud.getUSER().getTeams("t", 0)).execute());
            assertEquals(500, ((HttpServerException) server).getCode());
            // HTTP status errors are prefixed with H, so 500 becomes H500.
            assertEquals("请求服务器出错，错误码：H500", messages.getMessage(server));

            Throwable badJson = failure(() -> new XARequest<>(cloud.getUSER().getMyTeam("t")).execute());
            assertTrue(String.valueOf(badJson), badJson instanceof JsonParseException);
            assertEquals("1007 \n" + app.getString(R.string.xag_cloud_json_parse_wrong), messages.getMessage(badJson));

            // setMyTeam matches neither branch, so the peer never answers and the client gives up
            // with SocketTimeoutException, mapped to code 1002.
            Throwable timeout = failure(() -> new XARequest<>(cloud.getUSER().setMyTeam("t", "g")).execute());
            assertTrue(String.valueOf(timeout), timeout instanceof SocketTimeoutException);
            assertEquals("1002 \n" + app.getString(R.string.xag_cloud_connect_time_out), messages.getMessage(timeout));
        } finally {
            HostMapping.point(base);
        }

        // NetManager keeps the connectivity service of the first application it was given
        Field f = NetManager.class.getDeclaredField("connectivityManager");
        // The field is private; reading it from the singleton yields the very ConnectivityManager
        // whose shadow is changed next.
        f.setAccessible(true);
        ConnectivityManager cm = (ConnectivityManager) f.get(NetManager.Companion.getInstance());
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the client must treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            int before = CloudStub.calls().size();
            Throwable offline = failure(() -> new XARequest<>(cloud.getUSER().getMyTeam(s.accessToken())).execute());
            assertEquals(app.getString(R.string.xag_cloud_net_not_connected), messages.getMessage(offline));
            // An unchanged call count shows the offline check fails the request before it is sent.
            assertEquals(before, CloudStub.calls().size());
        } finally {
            // Restores the NetworkInfo read before, so later tests are online again.
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    // ---- downloads with progress, pause and resume ----

    @Test
    public void downloadReportsProgressAndResumesWhereItPaused() throws Exception {
        // 614400 bytes from a fixed seed, so each run serves the same content.
        byte[] data = new byte[600 * 1024];
        new Random(7).nextBytes(data);
        // Case-insensitive match on the Range header; group 1 is the start offset.
        Pattern range = Pattern.compile("(?i)range: bytes=(\\d+)-");
        try (RawPeer peer = new RawPeer(head -> {
            Matcher m = range.matcher(head);
            // Without Range the peer sends the whole file with 200. With, say, "Range:
            // bytes=184320-" it sends the remaining 430080 bytes with 206.
            int from = m.find() ? Integer.parseInt(m.group(1)) : 0;
            byte[] part = java.util.Arrays.copyOfRange(data, from, data.length);
            return RawPeer.http(from == 0 ? 200 : 206, "application/octet-stream", part);
        }, 200 * 1024)) {
            List<Integer> progress = new ArrayList<>();
            // One-element array, so the anonymous listener can write into a local the test reads
            // later.
            File[] done = {null};
            DownloadTask task = new DownloadTask(peer.url("/firmware/fc.bin"));
            // A nanoTime suffix gives each run its own file name.
            task.setDownloadFileName("fc-" + System.nanoTime() + ".bin");
            task.setListener(new IDownloadListener() {
                public void onDownloadStart(String path) { }
                public void onDownloadProgress(String path, int p, long total, double speed) { progress.add(p); }
                public void onDownloadPause(String path) { }
                public void onDownloadCancel(String path) { }
                public void onDownloadSuccess(String path, File file, long totalSize, long completeSize) { done[0] = file; }
                public void onDownloadError(String path, Error e) { fail("download error " + e.getMessage()); }
            });
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            task.start();
            // 30 percent of 614400 bytes is 184320, which is the lower bound checked on the resume
            // offset below.
            assertTrue(waitUntil(5000, () -> progress.stream().anyMatch(p -> p >= 30)));
            task.pause();
            // After the pause, releasing the peer lets the first connection finish. The test waits
            // until the peer counts one closed connection before checking the state.
            peer.release.countDown();
            assertTrue(waitUntil(5000, () -> peer.closed.get() == 1));
            assertEquals(DownloadStateEnum.PAUSE, task.getDownloadState());

            task.resume();
            assertTrue(waitUntil(5000, () -> done[0] != null));
            // Head index 1 is the second request, the resume, and it must carry a Range header.
            Matcher second = range.matcher(peer.heads.get(1));
            assertTrue(second.find());
            int resumedAt = Integer.parseInt(second.group(1));
            // The offset must be at least 180 KiB, past the point reached before pausing, and
            // below the file length, so the download neither restarted from zero nor skipped
            // everything.
            assertTrue("resumed at " + resumedAt, resumedAt >= 180 * 1024 && resumedAt < data.length);
            assertArrayEquals(data, Files.readAllBytes(done[0].toPath()));
            // The last progress report must be exactly 100 once the file is complete.
            assertEquals(100, (int) progress.get(progress.size() - 1));
        }
    }

    @Test
    public void downloadFromTheCloudFileStore() throws Exception {
        String base = CloudStub.start();
        // "tile pack v1\n" is 13 bytes, so 5000 copies make 65000 bytes.
        byte[] data = "tile pack v1\n".repeat(5000).getBytes(StandardCharsets.UTF_8);
        // putFile stores the bytes in the stub's file store and returns a path that is appended to
        // the base URL.
        String url = base + CloudEndpoints.putFile("packs/area.bin", data);
        File[] done = {null};
        String[] error = {null};
        DownloadTask task = new DownloadTask(url);
        task.setDownloadFileName("area-" + System.nanoTime() + ".bin");
        task.setListener(new IDownloadListener() {
            public void onDownloadStart(String path) { }
            public void onDownloadProgress(String path, int p, long total, double speed) { }
            public void onDownloadPause(String path) { }
            public void onDownloadCancel(String path) { }
            public void onDownloadSuccess(String path, File file, long totalSize, long completeSize) { done[0] = file; }
            public void onDownloadError(String path, Error e) { error[0] = e.getMessage(); }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        task.start();
        assertTrue(waitUntil(5000, () -> done[0] != null));
        assertEquals(null, error[0]);
        assertArrayEquals(data, Files.readAllBytes(done[0].toPath()));
        // A Range header is sent even on a fresh download that starts at zero.
        assertNotNull(lastCall("/files/packs/area.bin").header("Range"));

        // This path was never stored, so the task must report an error, recorded here as
        // "missing".
        DownloadTask missing = new DownloadTask(base + "files/none.bin");
        missing.setListener(new IDownloadListener() {
            public void onDownloadStart(String path) { }
            public void onDownloadProgress(String path, int p, long total, double speed) { }
            public void onDownloadPause(String path) { }
            public void onDownloadCancel(String path) { }
            public void onDownloadSuccess(String path, File file, long totalSize, long completeSize) { }
            public void onDownloadError(String path, Error e) { error[0] = "missing"; }
        });
        missing.start();
        assertTrue(waitUntil(5000, () -> "missing".equals(error[0])));
    }

    /** A request body goes out as JSON, and a dynamic header sends the value its callback gives at each request. */
    @Test
    @SuppressWarnings("unchecked")
    public void bodiesAreJsonAndDynamicHeadersAreAskedAtEachRequest() throws Exception {
        String base = CloudStub.start();
        // Takes the request-body converter for a List straight from the factory, without building
        // a service interface.
        Converter<Object, RequestBody> json = (Converter<Object, RequestBody>) ResultGsonConverterFactory.Companion.create(new com.google.gson.Gson(), null)
                .requestBodyConverter(List.class, new Annotation[0], new Annotation[0], new Retrofit.Builder().baseUrl(base).build());
        // startsWith allows a charset parameter after the media type.
        assertTrue(String.valueOf(json.convert(Collections.singletonList("land-1")).contentType()).startsWith("application/json"));
        String[] token = {"first"};
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor(Collections.singletonList(new DynamicHeader("Token", () -> token[0])))).build();
        client.newCall(new Request.Builder().url(base + "probe/header").build()).execute().close();
        token[0] = "refreshed";
        client.newCall(new Request.Builder().url(base + "probe/header").build()).execute().close();
        // lastCall returns the second request, so "refreshed" shows the value was asked for again
        // at that request rather than reused from the first.
        assertEquals("refreshed", lastCall("/probe/header").header("Token"));
    }
}
