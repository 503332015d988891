package com.ralranix.deviceactivation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.account.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import loopback.cloud.ActivationEndpoints;
import loopback.cloud.CloudStub;

/** The activation screen opened as the device list's add button opens it, and what a user does on it. */
final class ActivationScreen {
    final FragmentActivity activity;

    private ActivationScreen(FragmentActivity activity) {
        this.activity = activity;
    }

    static JsonObject row(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return o;
    }

    /** A platform account in the cloud stand-in. */
    static void account(String username, String password, String guid) {
        CloudStub.table("activation.accounts").add(row("username", username, "password", password,
                "guid", guid, "name", "Ann Lee", "mobile", "13800000000", "icc", "86", "id", 7));
    }

    /** The signed-in user of the app (as after its own login), handed to "/activation/home" as JSON. */
    static ActivationScreen open(String guid) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        User user = AccountManager.Companion.instance().getUser();
        if (guid != null) {
            user.setGuid(guid);
            user.setAccessToken(ActivationEndpoints.issueToken(guid));
            user.setName("Ann Lee");
            user.setMobile("13800000000");
            user.setIcc("86");
        }
        ARouter.getInstance().build("/activation/home").withString("user", new Gson().toJson(user)).navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                intentClass(intent), intent).setup().get();
        ActivationScreen screen = new ActivationScreen(activity);
        screen.idle();
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    NavController nav() {
        return Navigation.findNavController(activity, R.id.device_activation_nav_host);
    }

    int at() {
        return nav().getCurrentDestination() == null ? 0 : nav().getCurrentDestination().getId();
    }

    Fragment fragment() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.device_activation_nav_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    <T extends View> T view(int id) {
        return fragment().requireView().findViewById(id);
    }

    void click(int id) {
        View v = view(id);
        assertTrue("view " + activity.getResources().getResourceEntryName(id), v != null);
        v.performClick();
        idle();
    }

    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        idle();
    }

    /** Waits (bounded) until the screen is at the destination. */
    void waitAt(int destination) {
        waitFor(() -> at() == destination && fragment() != null && fragment().getView() != null,
                "at " + activity.getResources().getResourceEntryName(destination) + " (now "
                        + (at() == 0 ? "-" : activity.getResources().getResourceEntryName(at())) + ")");
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting: " + what);
    }

    /** A QR code image of the text, written as a PNG file (what the camera or album would give). */
    static File qrImage(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr_" + Math.abs(text.hashCode()) + ".png");
        ImageIO.write(img, "png", file);
        return file;
    }
}
