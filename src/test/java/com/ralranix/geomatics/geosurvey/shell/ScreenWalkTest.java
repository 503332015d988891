/*
 * Walks the app the way a user would on a 360 by 740 dp screen in Chinese. It uses a local cloud
 * server and an account created up front. After each touch that opens a screen or dialog, check
 * settles the view, runs ScreenCheck over it and records every fault, followed by a dump of that
 * screen. Faults are gathered along the way instead of failing at once. Each expect failure prints
 * all faults found so far, and the last assertion requires the list to be empty.
 */
package com.ralranix.geomatics.geosurvey.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.xa.xdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import loopback.cloud.AuthEndpoints;
import loopback.cloud.CloudStub;

/**
 * A phone of 360 by 740 dp, in Chinese (the language that shows Register and Help): from the
 * launcher, by touch, to each screen a person reaches within three touches (sign-in forms, the
 * home, its menu and the menu's screens, the home's buttons). On each, every control the code
 * uses has a size, lies on the screen and is what a touch at its middle reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-w360dp-h740dp")
public class ScreenWalkTest {
    /**
     * Faults from every screen visited, each prefixed with the screen name. It is shared by check
     * and expect.
     */
    private final List<String> faults = new ArrayList<>();

    private void check(String screen, View part) {
        ScreenCheck.settle(part.getRootView());
        List<String> found = ScreenCheck.faults(part);
        for (String fault : found) faults.add(screen + ": " + fault);
        // The dump is added only when the screen has faults, so a clean walk leaves the list
        // empty.
        if (!found.isEmpty()) {
            StringBuilder places = new StringBuilder(screen + " shows:\n");
            ScreenCheck.dump(part, "  ", places);
            faults.add(places.toString());
        }
    }

    /** Fails on what the last touch did not open, with the faults seen on the way. */
    private void expect(String what, boolean done) {
        assertTrue(what + "\n" + String.join("\n", faults), done);
    }

    /** The dialog on top, after the touch that opens it. */
    private Dialog dialog() {
        // The dialog check polls for up to 3 s. A dialog that was created but is not showing does
        // not count.
        expect("a dialog opened", SignedIn.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(root.getResources().getResourceEntryName(id) + " on the screen", v);
        ScreenCheck.tap(v);
    }

    /** The activity the last touch started, opened. */
    private Activity started(Activity from) {
        Intent[] next = new Intent[1];
        // The started intent may be recorded on the activity or on the application, so both are
        // polled.
        SignedIn.waitUntil(3000, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from.getApplication()).getNextStartedActivity()) != null);
        expect("a screen opened from " + from.getClass().getSimpleName(), next[0] != null);
        try {
            // The started activity is built and set up in the test, because the next intent is
            // only recorded, never launched.
            return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen a home fragment started: the last one in the activity's container. */
    private static View top(Activity home) {
        // Screens that the home fragments open are stacked in fl_main_root, so the last child is
        // the one on top.
        ViewGroup main = home.findViewById(R.id.fl_main_root);
        return main.getChildAt(main.getChildCount() - 1);
    }

    @Test
    public void eachControlWithinThreeTouchesHasSizeLiesOnTheScreenAndTakesATouch() {
        CloudStub.start();
        JsonObject account = AuthEndpoints.addAccount("13900049049", "secret123", "Surveyor");
        // These permissions are granted before start so that no permission prompt covers the home
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        StartScreen start = StartScreen.open();
        Activity login = start.activity();
        View form = login.findViewById(android.R.id.content);
        check("sign-in", form);

        tap(form, R.id.btn_forget_password);
        View reset = dialog().getWindow().getDecorView();
        check("reset password", reset);
        // The calling-code picker opens as a second dialog over the reset form.
        tap(reset, R.id.tv_QCellCore);
        Dialog codes = dialog();
        check("calling codes", codes.getWindow().getDecorView());
        // The picker is dismissed first; the latest dialog is then the reset form, which is closed
        // next.
        codes.dismiss();
        ShadowDialog.getLatestDialog().dismiss();

        tap(form, R.id.btn_register);
        Dialog register = dialog();
        check("register", register.getWindow().getDecorView());
        tap(register.getWindow().getDecorView(), R.id.tv_Agreement);
        Dialog agreement = dialog();
        // Both variables could hold the same dialog if the agreement never opened, so this
        // assertion tells the two cases apart.
        expect("the agreement opened over the register form", agreement != register);
        check("agreement", agreement.getWindow().getDecorView());
        agreement.dismiss();
        register.dismiss();

        ((EditText) form.findViewById(R.id.auth_et_login_user_name)).setText(account.get("mobile").getAsString());
        ((EditText) form.findViewById(R.id.auth_et_login_password)).setText("secret123");
        tap(form, R.id.btn_login);
        // The list is copied from StartScreen so that follow can add the activities after login to
        // it.
        List<Activity> launched = new ArrayList<>(start.launched);
        SignedIn.follow(start.app, login, launched);
        Activity home = launched.get(launched.size() - 1);
        assertEquals("com.ralranix.geomatics.survey.MainActivity", home.getClass().getName());
        // The avatar button appearing shows that the home layout is in place.
        SignedIn.waitUntil(3000, () -> home.findViewById(R.id.ib_avater) != null);
        home.onBackPressed();   // the new user's guide pages close with the back key
        View map = home.findViewById(R.id.main_drawer);
        check("home", map);

        int[] menu = {R.id.btn_module_contracts, R.id.btn_app_setting, R.id.btn_module_data, R.id.btn_module_devices, R.id.btn_app_help, R.id.btn_member_center};
        for (int item : menu) {
            tap(map, R.id.ib_avater);
            check("menu", home.findViewById(R.id.fragment_drawer_content));
            View before = top(home);
            tap(map, item);
            String name = home.getResources().getResourceEntryName(item);
            // These three menu items swap a view into the home container. The other items start
            // new activities.
            if (item == R.id.btn_module_contracts || item == R.id.btn_app_setting || item == R.id.btn_module_data) {
                expect(name + " opened", SignedIn.waitUntil(3000, () -> top(home) != before));
                // The condition never holds, so this is a fixed 1 s run of the looper before the
                // screen is checked.
                SignedIn.waitUntil(1000, () -> false);
                ViewGroup content = home.findViewById(android.R.id.content);
                // A second child of android.R.id.content is an overlay added on top of the
                // content. Its btn is tapped so that the screen under it can be checked.
                if (content.getChildCount() > 1) tap(content.getChildAt(1), R.id.btn);   // a first visit's guide hint is skipped
                check(name, top(home));
                home.onBackPressed();
                // This waits for the back press to restore the previous top view before the menu
                // is opened again.
                SignedIn.waitUntil(1000, () -> top(home) == before);
            } else {
                Activity opened = started(home);
                check(name, opened.findViewById(android.R.id.content));
                // The opened activity is finished, which leaves home as the activity for the next
                // menu item.
                opened.finish();
            }
        }

        tap(map, R.id.btn_layer);
        Dialog layers = dialog();
        check("map layers", layers.getWindow().getDecorView());
        layers.dismiss();
        tap(map, R.id.btn_usb);
        Dialog rc = dialog();
        check("remote controller", rc.getWindow().getDecorView());
        rc.dismiss();
        // The top view is recorded before the tap, so a change shows that the land bar opened
        // something.
        View before = top(home);
        tap(map, R.id.vg_contract);
        expect("the land bar opens the projects", SignedIn.waitUntil(3000, () -> top(home) != before));
        home.onBackPressed();
        tap(map, R.id.btn_device);
        Activity devices = started(home);
        assertEquals("com.ralranix.geomatics.survey.component.device.DeviceActivity", devices.getClass().getName());
        // An empty joined string means that no screen reported a fault. On failure, the message
        // lists all the faults.
        assertEquals("", String.join("\n", faults));
    }
}
