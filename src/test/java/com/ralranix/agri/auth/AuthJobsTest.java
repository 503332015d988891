/*
 * Runs the sign-in flows end to end from the launcher against CloudStub and its AuthEndpoints
 * tables: splash auto-login with a live, expired or refused token, password and SMS-code login,
 * registration with the agreement, password reset, re-login after a 4304 error, and switching
 * team. SignedIn.open() yields a signed-in account and activity; StartScreen.open() reopens the
 * launcher and lists what it launched; SignedIn.follow collects the activities started from a
 * screen after a press. Results are read from the stub's recorded calls and tables, from
 * SharedPreHelper's stored values and from AccountManager, each waited for with waitUntil for a
 * bounded time.
 */
package com.ralranix.agri.auth;

import static com.ralranix.geomatics.geosurvey.shell.SignedIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.auth.config.AuthConfig;
import com.ralranix.agri.auth.ui.AgreementDialogFragment;
import com.ralranix.agri.auth.ui.LoginV2Activity;
import com.ralranix.agri.auth.ui.SplashActivity;
import com.ralranix.agri.auth.util.AuthErrorHandler;
import com.ralranix.agri.common.utils.SharedPreHelper;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.agri.exception.AuthApiException;
import com.ralranix.cloud.util.XARequest;
import com.ralranix.geomatics.geosurvey.shell.SignedIn;
import com.ralranix.geomatics.geosurvey.shell.StartScreen;
import com.xa.xdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import loopback.cloud.AuthEndpoints;
import loopback.cloud.CloudStub;

/** The sign-in jobs, from the launcher, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthJobsTest {

    /** The home asks for these first (MainActivity.loadHome); a device that has them granted opens the home at once. */
    @Before
    public void grantHomePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * "137" followed by eight digits from the microsecond clock modulo 10^8, so each test gets an
     * 11-digit number that an earlier account is unlikely to hold.
     */
    private static String phone() {
        return String.format("137%08d", System.nanoTime() / 1000 % 100_000_000L);
    }

    private static SharedPreHelper prefs(Activity a) {
        return new SharedPreHelper(a.getApplicationContext());
    }

    private static List<Activity> reopen() {
        // Opening the start screen again replays the launcher; the list holds what it led to, and
        // its last entry is where it ended.
        StartScreen screen = StartScreen.open();
        return screen.launched;
    }

    private static long tokenCalls() {
        // Counts every recorded call whose path starts with /oauth2/token/, whatever the grant.
        return CloudStub.calls().stream().filter(c -> c.path.startsWith("/oauth2/token/")).count();
    }

    private static JsonObject liveToken(String access) {
        // Linear search of the TOKENS table by access token; returns null when none matches.
        for (JsonObject t : CloudStub.table(AuthEndpoints.TOKENS)) {
            if (t.get("access_token").getAsString().equals(access)) return t;
        }
        return null;
    }

    private static <T extends View> T view(Fragment f, int id) {
        // requireView throws if the fragment has no view yet, so callers wait for the form first.
        return f.requireView().findViewById(id);
    }

    private static void type(Fragment f, int id, String text) {
        ((EditText) view(f, id)).setText(text);
    }

    /** Presses "get code" on a form and returns the code the stand-in sent to the phone. */
    private static String getCode(Fragment form, String phone) {
        type(form, R.id.et_phone, phone);
        view(form, R.id.btn_get_code).performClick();
        // Waits up to 5 s for AuthEndpoints to record a code for this phone.
        assertTrue(waitUntil(5000, () -> AuthEndpoints.lastCode(phone) != null));
        return AuthEndpoints.lastCode(phone);
    }

    private static void waitToast(String text) {
        // On timeout, the message shows the last toast seen, telling a wrong message apart from no
        // message.
        assertTrue("toast " + text + ", saw " + ShadowToast.getTextOfLatestToast(),
                waitUntil(5000, () -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    // ---- splash and auto-login ----

    @Test
    public void splashWithLiveTokenGoesHomeWithoutRefreshing() {
        SignedIn s = SignedIn.open();
        String token = s.accessToken();
        // The token calls made so far; the count must not grow through the relaunch.
        long tokenCalls = tokenCalls();
        List<Activity> again = reopen();
        assertTrue(SignedIn.wentHome(again));
        assertEquals(token, AccountManager.Companion.getInstance().getUser().getAccessToken());
        assertEquals(tokenCalls, tokenCalls()); // no refresh, no new token (the home makes its own calls)
    }

    @Test
    public void splashRefreshesAnExpiredTokenAndRefusedRefreshLeadsToLogin() {
        SignedIn s = SignedIn.open();
        String old = s.accessToken();
        // An expireIn of 1 makes the stored token count as expired, so the splash refreshes it.
        prefs(s.activity()).setLong("expireIn", 1);
        assertTrue(SignedIn.wentHome(reopen()));
        String fresh = prefs(s.activity()).getString("accessToken");
        assertNotEquals(old, fresh);
        // The refreshed token belongs to a live account in AuthEndpoints.
        assertNotNull(AuthEndpoints.accountOf(fresh));

        prefs(s.activity()).setLong("expireIn", 1);
        // Expired again, now with a refresh token AuthEndpoints never issued, so the refresh is
        // refused.
        prefs(s.activity()).setString("refreshToken", "not-issued");
        List<Activity> third = reopen();
        // The last activity launched is the login screen.
        assertEquals(LoginV2Activity.class, third.get(third.size() - 1).getClass());
    }

    // ---- login by password and by SMS code ----

    @Test
    public void passwordLoginStoresUserTokenAndTeamAndGoesHome() {
        SignedIn s = SignedIn.open();
        SharedPreHelper p = prefs(s.activity());
        // The stored access token maps to an account in AuthEndpoints.
        assertNotNull(AuthEndpoints.accountOf(p.getString("accessToken")));
        assertEquals(s.account.get("team").getAsString(), p.getString("teamGuid"));
        assertEquals(s.account.get("mobile").getAsString(), p.getString("mobile"));
        assertEquals(s.account.get("team").getAsString(), AccountManager.Companion.getInstance().getMyTeam().getGuid());
        assertTrue(SignedIn.wentHome(s.launched));
    }

    @Test
    public void wrongPasswordShowsAccountErrorAndEmptyFieldsKeepLoginOff() {
        String phone = phone();
        // The account is added before the stub starts, so the login below can find it.
        AuthEndpoints.addAccount(phone, "right-one", "Pat");
        CloudStub.start();
        Activity login = StartScreen.open().activity();
        EditText user = login.findViewById(R.id.auth_et_login_user_name);
        EditText password = login.findViewById(R.id.auth_et_login_password);
        user.setText(phone);
        // A password of spaces alone keeps login disabled, the same as an empty one.
        password.setText("   ");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        SignedIn.login(login, phone, "wrong-one");
        waitToast(login.getString(R.string.libxdk_account_error));
        // The failure leaves the login screen open and stores no token; an absent value reads back
        // as the empty string.
        assertFalse(login.isFinishing());
        assertEquals("", prefs(login).getString("accessToken"));
    }

    @Test
    public void smsLoginTakesOnlyTheCodeTheCloudSent() {
        String phone = phone();
        AuthEndpoints.addAccount(phone, "whatever1", "Sam");
        CloudStub.start();
        StartScreen screen = StartScreen.open();
        FragmentActivity login = (FragmentActivity) screen.activity();
        // the password form hides its switch to the SMS form (FragmentPasswordLogin); press it as its listener would be
        login.findViewById(R.id.btn_login_sms_code).performClick();
        waitUntil(1000, () -> login.findViewById(R.id.btn_get_code) != null);
        // layout_container holds whichever form is current, here the SMS form.
        Fragment form = login.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        String code = getCode(form, phone);
        // The wrong code is the sent one plus 1 modulo 10^6, padded to six digits, so it differs
        // from the sent code: 123456 becomes 123457, and 999999 becomes 000000.
        type(form, R.id.et_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000));
        view(form, R.id.btn_login).performClick();
        waitToast("wrong or expired verification code");
        type(form, R.id.et_code, code);
        view(form, R.id.btn_login).performClick();
        // A copy of what the launcher has started so far; follow appends what the login press
        // starts.
        List<Activity> launched = new ArrayList<>(screen.launched);
        SignedIn.follow(screen.app, login, launched);
        assertTrue(SignedIn.wentHome(launched));
        // The stored token belongs to this phone's account, so the right account signed in.
        assertEquals(phone, AuthEndpoints.accountOf(prefs(login).getString("accessToken")).get("mobile").getAsString());
    }

    @Test
    public void leavingTheSmsFormWhileTheCodeIsOnItsWayKeepsTheLoginScreen() throws Exception {
        String phone = phone();
        CloudStub.start();
        CountDownLatch slow = new CountDownLatch(1);
        // a slow network: the code request is answered only once the user has left the form
        CloudStub.route("POST", "/app/home/sms_code", c -> {
            slow.await(5, TimeUnit.SECONDS);
            return null;
        });
        StartScreen screen = StartScreen.open();
        FragmentActivity login = (FragmentActivity) screen.activity();
        login.findViewById(R.id.btn_login_sms_code).performClick();
        waitUntil(1000, () -> login.findViewById(R.id.btn_get_code) != null);
        Fragment form = login.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        type(form, R.id.et_phone, phone);
        // The code request is now held by the latch.
        view(form, R.id.btn_get_code).performClick();
        // Switching back to the password form destroys the SMS form's view before any reply.
        view(form, R.id.btn_login_password).performClick();
        assertTrue(waitUntil(1000, () -> form.getView() == null));
        // Releasing the latch lets the reply arrive after the form is gone.
        slow.countDown();
        assertTrue(waitUntil(5000, () -> AuthEndpoints.lastCode(phone) != null));
        // Runs a full second on a condition that never holds, giving the late reply time to reach
        // the app.
        waitUntil(1000, () -> false);
        assertFalse(login.isFinishing());
        // The password form's user field is still on screen.
        assertNotNull(login.findViewById(R.id.auth_et_login_user_name));
    }

    // ---- register, with the agreement ----

    @Test
    public void registerWithCodeReadsAgreementAndSignsIn() {
        Locale before = Locale.getDefault();
        // The default locale is set to simplified Chinese, under which the register button is
        // shown; the finally block restores it because the default locale is JVM-wide.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            CloudStub.start();
            StartScreen screen = StartScreen.open();
            FragmentActivity login = (FragmentActivity) screen.activity();
            assertEquals(View.VISIBLE, login.findViewById(R.id.btn_register).getVisibility());
            login.findViewById(R.id.btn_register).performClick();
            waitUntil(1000, () -> login.getSupportFragmentManager().findFragmentByTag("REGISTER") != null);
            DialogFragment form = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("REGISTER");

            view(form, R.id.tv_Agreement).performClick();
            // The agreement opens as a child fragment of the register dialog.
            waitUntil(1000, () -> !form.getChildFragmentManager().getFragments().isEmpty());
            AgreementDialogFragment agreement = (AgreementDialogFragment) form.getChildFragmentManager().getFragments().get(0);
            assertTrue(agreement.isAdded());
            assertEquals(login.getString(R.string.auth_user_protocols), ((TextView) view(agreement, R.id.tv_title)).getText().toString());
            agreement.dismiss();

            String phone = phone();
            String code = getCode(form, phone);
            type(form, R.id.et_code, code);
            type(form, R.id.et_set_password, "newpass1");
            // The confirm field differs from the password: the form sets an error on it and sends
            // no sms_register call.
            type(form, R.id.et_confirm_password, "newpass2");
            view(form, R.id.btn_register).performClick();
            assertNotNull(((EditText) view(form, R.id.et_confirm_password)).getError());
            assertEquals(0, CloudStub.calls().stream().filter(c -> c.path.endsWith("sms_register")).count());

            type(form, R.id.et_confirm_password, "newpass1");
            view(form, R.id.btn_register).performClick();
            List<Activity> launched = new ArrayList<>(screen.launched);
            SignedIn.follow(screen.app, login, launched);
            assertTrue(SignedIn.wentHome(launched));
            JsonObject account = AuthEndpoints.accountOf(prefs(login).getString("accessToken"));
            assertEquals(phone, account.get("mobile").getAsString());
            // AuthEndpoints keeps the registered password, newpass1.
            assertEquals("newpass1", account.get("password").getAsString());
        } finally {
            Locale.setDefault(before);
        }
    }

    // ---- reset password ----

    @Test
    public void resetPasswordWithCodeThenLoginWithTheNewOne() {
        String phone = phone();
        AuthEndpoints.addAccount(phone, "forgotten", "Kim");
        CloudStub.start();
        StartScreen screen = StartScreen.open();
        FragmentActivity login = (FragmentActivity) screen.activity();
        // Forget password opens the FORGET dialog as a child of the password form in
        // layout_container.
        login.findViewById(R.id.btn_forget_password).performClick();
        Fragment password = login.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        waitUntil(1000, () -> password.getChildFragmentManager().findFragmentByTag("FORGET") != null);
        DialogFragment form = (DialogFragment) password.getChildFragmentManager().findFragmentByTag("FORGET");
        String code = getCode(form, phone);
        type(form, R.id.et_code, code);
        type(form, R.id.et_set_password, "remember1");
        type(form, R.id.et_confirm_password, "remember1");
        view(form, R.id.btn_confirm).performClick();
        // The success toast marks the new password as stored; the login below signs in with it.
        waitToast(login.getString(R.string.passsword_set_success));

        SignedIn.login(login, phone, "remember1");
        List<Activity> launched = new ArrayList<>(screen.launched);
        SignedIn.follow(screen.app, login, launched);
        assertTrue(SignedIn.wentHome(launched));
    }

    // ---- re-login on 4301/4303/4304 ----

    @Test
    public void expiredTokenOpensReLoginAndSigningInAgainContinues() {
        SignedIn s = SignedIn.open();
        // Shortening expire_in on the stub's token row makes the next call with that token fail,
        // here with AuthApiException code 4304.
        liveToken(s.accessToken()).addProperty("expire_in", 1);
        AtomicReference<Throwable> error = new AtomicReference<>();
        new XARequest<>(Cloud.INSTANCE.getUSER().getMyTeam(s.accessToken()))
                .onError((XARequest.OnErrorListener) error::set).enqueue();
        assertTrue(waitUntil(5000, () -> error.get() != null));
        assertEquals(4304, ((AuthApiException) error.get()).getCode());

        FragmentActivity host = (FragmentActivity) s.activity();
        boolean[] resumed = {false};
        List<Throwable> unhandled = new ArrayList<>();
        // The second argument receives the errors the handler does not deal with; the
        // reLoginSuccess callback runs once signing in again succeeds.
        new AuthErrorHandler(host.getSupportFragmentManager(), e -> { unhandled.add(e); return Unit.INSTANCE; })
                .reLoginSuccess(() -> { resumed[0] = true; return Unit.INSTANCE; })
                .check(error.get());
        // For a 4304, check shows ReLoginDialogFragment on the host.
        waitUntil(1000, () -> host.getSupportFragmentManager().findFragmentByTag("ReLoginDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("ReLoginDialogFragment");
        assertNotNull(dialog);
        type(dialog, R.id.et_re_login_password, s.password);
        // Confirming with the account's password signs in again and runs the resume callback.
        view(dialog, R.id.btn_re_login_confirm).performClick();
        assertTrue(waitUntil(5000, () -> resumed[0]));
        // The new token in AccountManager belongs to a live account.
        assertNotNull(AuthEndpoints.accountOf(AccountManager.Companion.getInstance().getUser().getAccessToken()));

        new AuthErrorHandler(host.getSupportFragmentManager(), e -> { unhandled.add(e); return Unit.INSTANCE; })
                .check(new AuthApiException(4302, ""));
        assertEquals(1, unhandled.size());
    }

    // ---- switch team ----

    @Test
    public void teamManageListsTheTeamsAndSwitchesThroughTheSplash() {
        SignedIn s = SignedIn.open();
        // A second team named Field crew B, built from a new account and the signed-in one, so the
        // list shows a team other than the current one.
        JsonObject other = AuthEndpoints.addTeam("Field crew B", AuthEndpoints.addAccount(phone(), "lead0001", "Lee"), s.account);
        FragmentActivity host = (FragmentActivity) s.activity();
        // as SettingsFragment's "switch team" item does
        DialogFragment dialog = (DialogFragment) ARouter.getInstance().build("/auth/teamManage").navigation();
        dialog.show(host.getSupportFragmentManager(), "teamManager");
        RecyclerView[] rv = {null};
        // Polls for up to 5 s: each pass measures and lays out the root at 800 x 1200 so the
        // RecyclerView binds rows, and scrolls to row 1 when there are at least two teams.
        boolean shown = waitUntil(5000, () -> {
            View root = dialog.getView();
            if (root == null) return false;
            rv[0] = root.findViewById(R.id.auth_rcv_team);
            root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 800, 1200);
            if (rv[0].getAdapter().getItemCount() > 1) rv[0].scrollToPosition(1);
            return findText(root, "Field crew B") != null;
        });
        RecyclerView list = rv[0];
        // The failure message reports the item count, the bound rows and the list size.
        assertTrue("teams listed: " + (list == null ? "no view" : list.getAdapter().getItemCount() + " items, "
                + list.getChildCount() + " rows, " + list.getWidth() + "x" + list.getHeight()), shown);
        // Clicks the row that holds the team's name.
        list.findContainingItemView(findText(list, "Field crew B")).performClick();
        // The chosen team's guid is stored straight away.
        assertEquals(other.get("guid").getAsString(), prefs(host).getString("teamGuid"));
        List<Activity> launched = new ArrayList<>();
        SignedIn.follow(s.app, host, launched);
        // Switching restarts at SplashActivity, after which AccountManager holds the new team.
        assertEquals(SplashActivity.class, launched.get(0).getClass());
        assertEquals(other.get("guid").getAsString(), AccountManager.Companion.getInstance().getMyTeam().getGuid());
    }

    private static TextView findText(View v, String text) {
        // contentEquals compares the text as a CharSequence, so styled text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        // Depth-first over the children; the first match wins, and null means no view holds the
        // text.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
