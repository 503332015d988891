/*
 * Checks the app update flow against the loopback cloud: publish posts release records over HTTP,
 * and check runs AppUpdateManager.checkUpdate and waits for one of its two listener callbacks. The
 * first test publishes three releases under two app keys, expects the highest version of the key
 * asked about, and then sees the home's offer name it in a YesNoDialog. The second expects no
 * update when nothing is published for the key, or only version code 1. The third downloads one
 * file twice, once with its true md5 and once with a wrong hash, and expects completion and error.
 */
package com.ralranix.geomatics.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralranix.geomatics.geosurvey.shell.SignedIn;
import com.ralranix.geomatics.geosurvey.shell.StartScreen;
import com.ralranix.geomatics.survey.utils.update.app.AppUpdateManager;
import com.ralranix.geomatics.survey.utils.update.app.model.AppUpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import loopback.cloud.CloudStub;

/** The home's app update check (AppUpdateManager with AppUpdateChecker) against the release stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SurveyUpdateTest {

    static void publish(String cloud, String pkg, String key, int code, String name, String notes) throws Exception {
        // A trailing slash is stripped so the path does not get a doubled slash.
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.replaceAll("/$", "") + "/app/version").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Values are concatenated into the JSON unescaped, so callers pass text without quotes or
        // backslashes; apk_url names geo-<name>.apk under the same cloud, for example
        // geo-1.7.0.apk.
        String body = "{\"package_name\":\"" + pkg + "\",\"app_key\":\"" + key + "\",\"version_code\":" + code
                + ",\"version_name\":\"" + name + "\",\"apk_url\":\"" + cloud.replaceAll("/$", "") + "/files/geo-" + name + ".apk\","
                + "\"apk_md5\":\"00\",\"release_note\":\"" + notes + "\"}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    /** Runs the check the home runs on resume; returns the update found, or null when told there is none. */
    static AppUpdateInfo check(AppUpdateManager manager, android.content.Context context) {
        // Atomics carry the callback's result and the answered flag to the test thread that polls
        // them.
        AtomicReference<AppUpdateInfo> found = new AtomicReference<>();
        AtomicBoolean answered = new AtomicBoolean();
        manager.setAppUpdateManagerListener(new AppUpdateManager.AppUpdateManagerListener() {
            @Override public void onUpdateAvailable(AppUpdateInfo info) { found.set(info); answered.set(true); }
            @Override public void onNoUpdateAvailable() { answered.set(true); }
        });
        manager.checkUpdate(context);
        // Either callback sets answered, so null with an answer means no update, while no answer
        // within 5 seconds fails.
        assertTrue("the check got an answer", SignedIn.waitUntil(5000, answered::get));
        return found.get();
    }

    @Test
    public void updateCheckOffersTheNewerRelease() throws Exception {
        StartScreen screen = StartScreen.open();
        String cloud = CloudStub.start();
        String pkg = screen.app.getPackageName();
        // Versions 1 and 7 go under geo-key and version 9 under another key, which must not be
        // offered for geo-key.
        publish(cloud, pkg, "geo-key", 1, "1.0.0", "first");
        publish(cloud, pkg, "geo-key", 7, "1.7.0", "faster maps");
        publish(cloud, pkg, "other-key", 9, "9.0.0", "another app key");

        AppUpdateInfo info = check(new AppUpdateManager(pkg, "geo-key", "token"), screen.app);
        assertNotNull(info);
        // 7, not 9: the other key's release is left out and the higher of geo-key's two is picked.
        assertEquals(7, info.getVersionCode());
        assertEquals("1.7.0", info.getVersionName());
        assertEquals("faster maps", info.getUpdateNotes());
        // The file name is the last path segment of the apk_url that publish built.
        assertEquals("geo-1.7.0.apk", info.getFileName());

        // the offer the home makes (AppUpdateManager.of, checked on resume): its dialog names the version
        FragmentActivity activity = (FragmentActivity) screen.activity();
        // The wait below looks for the dialog this call brings up, by the tag YesNoDialog, until
        // that fragment has a view.
        AppUpdateManager.Companion.of(activity, "token", "geo-key");
        assertTrue("update dialog", SignedIn.waitUntil(5000, () -> activity.getSupportFragmentManager().findFragmentByTag("YesNoDialog") != null
                && activity.getSupportFragmentManager().findFragmentByTag("YesNoDialog").getView() != null));
        String message = ((TextView) activity.getSupportFragmentManager().findFragmentByTag("YesNoDialog").requireView()
                .findViewById(com.xa.xdk.R.id.tv_message)).getText().toString();
        assertTrue(message, message.contains("1.7.0") && message.contains("faster maps"));
    }

    @Test
    public void noUpdateWhenInstalledIsLatestOrNoneIsPublished() throws Exception {
        StartScreen screen = StartScreen.open();
        String cloud = CloudStub.start();
        String pkg = screen.app.getPackageName();
        // Nothing is published under this key yet, so the check must answer with no update.
        assertEquals(null, check(new AppUpdateManager(pkg, "unpublished-key", ""), screen.app));
        publish(cloud, pkg, "same-key", 1, "1.0.0", "installed one");
        // With only version code 1 published under this key, the check still answers with no
        // update.
        assertEquals(null, check(new AppUpdateManager(pkg, "same-key", ""), screen.app));
    }

    /** The update download is checked against the release's md5: a file that matches is handed on, one that does not is reported as an error. */
    @Test
    public void downloadedApkIsCheckedAgainstItsMd5() throws Exception {
        String cloud = CloudStub.start();
        byte[] apk = "geo 2.0.0 apk".getBytes(StandardCharsets.UTF_8);
        // The bytes are put on the cloud as a file, and url is the address they are served from.
        String url = cloud + loopback.cloud.CloudEndpoints.putFile("geo-2.0.0.apk", apk);
        StringBuilder md5 = new StringBuilder();
        // Hex md5 of the served bytes, two lowercase digits per byte.
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(apk)) md5.append(String.format("%02x", b));
        com.xa.xdk.update.app.AppUpdateManager manager = new com.xa.xdk.update.app.AppUpdateManager("com.geo", "geo-key", "");
        // Each row is file name, hash given, expected outcome; both rows use the same url, so only
        // the hash differs.
        for (String[] release : new String[][]{{"good.apk", md5.toString(), "completed"}, {"bad.apk", "00", "error"}}) {
            com.xa.xdk.update.app.model.AppUpdateInfo info = new com.xa.xdk.update.app.model.AppUpdateInfo();
            info.setDownloadlink(url);
            info.setFileName(release[0]);
            info.setFileHash(release[1]);
            AtomicReference<String> outcome = new AtomicReference<>();
            manager.startDownload(info, new com.xa.xdk.update.app.AppUpdateManager.AppDownloadListener() {
                @Override public void onDownloadProgress(double percent) { }
                @Override public void onDownloadCompleted(java.io.File file) { outcome.set("completed"); }
                @Override public void onDownloadError(Throwable e) { outcome.set("error"); }
            });
            assertTrue(SignedIn.waitUntil(5000, () -> outcome.get() != null));
            // The file name is the failure message, so a mismatch shows which row went wrong.
            assertEquals(release[0], release[2], outcome.get());
        }
    }
}
