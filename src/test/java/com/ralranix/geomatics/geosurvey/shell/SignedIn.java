/*
 * Builds a signed-in session the same way a user would create one. open starts the local cloud
 * server and adds a new account to it. It grants the home permissions, then goes from launcher to
 * login through StartScreen, fills in and presses the login form, and follows every activity
 * started after that. It throws unless the launcher ended on LoginV2Activity and the login moved
 * away from it. The result keeps the application, the activities in order, the server address, the
 * account and its password. waitUntil is the polling loop that follow and ScreenWalkTest rely on;
 * it alternates idling the main looper with short sleeps.
 */
package com.ralranix.geomatics.geosurvey.shell;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.ralranix.agri.auth.config.AuthConfig;
import com.ralranix.agri.auth.ui.LoginV2Activity;
import com.xa.xdk.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import loopback.cloud.AuthEndpoints;
import loopback.cloud.CloudStub;

/**
 * Opens the program signed in, as a person does: starts the loopback cloud (CloudStub), makes an
 * account in its sign-in stand-in, opens the launcher (StartScreen), types the account's phone
 * number and password into LoginV2Activity's password form, presses Login and follows the
 * activities the app starts (the home route) until the screen settles.
 */
public final class SignedIn {
    /**
     * A counter shared by every open call in the JVM. It makes names unique and supplies the last
     * digits of each phone number.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    public final Application app;
    /** Every activity opened, launcher first; the last is the current screen. */
    public final List<Activity> launched;
    /** The stand-in's base URL (http://127.0.0.1:port/). */
    public final String cloud;
    /** The account's row in the stand-in (guid, name, mobile, team, ...). */
    public final JsonObject account;
    public final String password;

    private SignedIn(Application app, List<Activity> launched, String cloud, JsonObject account, String password) {
        this.app = app;
        this.launched = launched;
        this.cloud = cloud;
        this.account = account;
        this.password = password;
    }

    /** The current screen (the home screen once it is in the build). */
    public Activity activity() {
        return launched.get(launched.size() - 1);
    }

    /** The access token the app holds for this account. */
    public String accessToken() {
        return com.ralranix.agri.account.AccountManager.Companion.getInstance().getUser().getAccessToken();
    }

    /** Signs in a new account (a fresh phone number, password "secret123"). */
    public static SignedIn open() {
        String cloud = CloudStub.start();
        int n = NEXT.incrementAndGet();
        // This builds eleven digits: 139 plus eight more, made of five time-based digits and the
        // counter modulo 1000. For example, a time part of 12345 with n = 7 gives 12345007, so the
        // number is 13912345007.
        String mobile = String.format("139%08d", (System.nanoTime() / 1000 % 100000) * 1000 + n % 1000);
        JsonObject account = AuthEndpoints.addAccount(mobile, "secret123", "Surveyor " + n);
        return open(cloud, account, "secret123");
    }

    private static SignedIn open(String cloud, JsonObject account, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // A device set up for the survey: the home's permissions (MainActivity.loadHome) granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        StartScreen screen = StartScreen.open();
        List<Activity> launched = new ArrayList<>(screen.launched);
        Activity login = screen.activity();
        // Login is only attempted from the password form of LoginV2Activity. A stored token or any
        // other end screen is reported here.
        if (!(login instanceof LoginV2Activity)) {
            throw new IllegalStateException("launcher ended on " + login.getClass().getName() + ", not the login screen");
        }
        login(login, account.get("mobile").getAsString(), password);
        follow(screen.app, login, launched);
        // Login failed if no new activity opened and the login screen is still running.
        if (launched.get(launched.size() - 1) == login && !login.isFinishing()) {
            throw new IllegalStateException("login did not go through");
        }
        return new SignedIn(screen.app, launched, cloud, account, password);
    }

    /**
     * True when the app went to its home route (AuthConfig.homeNav) from the last screen: the home
     * activity is open, or, while that route's activity is not in the build, the last screen
     * finished after asking ARouter for the route (ARouter then shows its "no route matched" toast
     * naming the path).
     */
    public static boolean wentHome(List<Activity> launched) {
        Activity last = launched.get(launched.size() - 1);
        String home = AuthConfig.Companion.getHomeNav();
        // completion looks up the route in ARouter's tables. It fills in the destination class, or
        // throws when the route is missing.
        Postcard postcard = ARouter.getInstance().build(home);
        try {
            LogisticsCenter.completion(postcard);
            return postcard.getDestination().isInstance(last);
        } catch (NoRouteFoundException e) {
            String toast = ShadowToast.getTextOfLatestToast();
            // When the route is missing, going home means the last screen is finishing and the
            // latest toast names the home path.
            return last.isFinishing() && toast != null && toast.contains(home);
        }
    }

    /** Types user name and password into the password form of a LoginV2Activity and presses Login. */
    public static void login(Activity login, String user, String password) {
        // Pending work on the login screen runs before the fields are filled in.
        ShadowLooper.idleMainLooper();
        ((EditText) login.findViewById(R.id.auth_et_login_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.auth_et_login_password)).setText(password);
        Button button = login.findViewById(R.id.btn_login);
        // A disabled button is reported instead of clicked, because performClick would do nothing.
        if (!button.isEnabled()) throw new IllegalStateException("Login button disabled");
        button.performClick();
    }

    /**
     * Follows the activities started from {@code from} (and those they start) until none starts
     * within 5 s (then 2 s) of the last; each one opened is added to {@code launched}.
     */
    public static void follow(Application app, Activity from, List<Activity> launched) {
        Activity current = from;
        // The first wait is 5 s, to allow for the login request. Each later hop waits 2 s. The
        // loop ends only when nothing starts within the wait.
        for (long wait = 5000; ; wait = 2000) {
            Activity waitOn = current;
            Intent[] next = new Intent[1];
            waitUntil(wait, () -> {
                next[0] = shadowOf(app).getNextStartedActivity();
                // The application is checked first, then the current activity, because a start can
                // be recorded on either.
                if (next[0] == null) next[0] = shadowOf(waitOn).getNextStartedActivity();
                return next[0] != null;
            });
            // An intent with no component, such as an implicit one, ends the walk, because there
            // is no class to build.
            if (next[0] == null || next[0].getComponent() == null) return;
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Each activity is built and set up in the test and becomes the activity the next
            // start is awaited from.
            current = Robolectric.buildActivity(cls, next[0]).setup().get();
            launched.add(current);
        }
    }

    /** Runs the main looper (with short sleeps for background threads) until the condition holds or the time is up. */
    public static boolean waitUntil(long millis, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        while (true) {
            // Each pass runs the main looper 100 ms forward before the condition is checked, so
            // posted and delayed work can run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            // The deadline uses real time, so a condition that never holds still returns false
            // after about the given number of milliseconds.
            if (System.nanoTime() > end) return false;
            try {
                // The sleep gives background threads, such as network callbacks, time to post to
                // the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
