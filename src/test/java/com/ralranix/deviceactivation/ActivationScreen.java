/*
 * Test helper that reaches the activation screens the way a user does and then acts on them. open
 * signs in, grants permissions, gives the network the internet capability, and clicks through
 * home, the device list and the available UAVs until the activation activity starts. The instance
 * methods work on that activity's navigation host: current destination and fragment, click, tap,
 * type, answering image picks. Every action idles the main looper. Every wait polls through
 * waitFor, which on timeout reports the latest toast and recent cloud calls. Static helpers build
 * stub rows, seed devices and draw QR images.
 */
package com.ralranix.deviceactivation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralranix.geomatics.geosurvey.shell.SignedIn;
import com.ralranix.matisse.ui.MatisseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import loopback.cloud.CloudStub;

/** The activation screen opened as the device list's add button opens it, and what a user does on it. */
final class ActivationScreen {
    final FragmentActivity activity;
    /**
     * Holds the account row and password that tests read for the guid and for logging in.
     */
    final SignedIn signedIn;

    private ActivationScreen(FragmentActivity activity, SignedIn signedIn) {
        this.activity = activity;
        this.signedIn = signedIn;
    }

    /**
     * Arguments alternate key, value. Each value goes through Gson, so strings, numbers and
     * booleans keep their JSON types. For example, row("code","SAFE-77","used",false) gives
     * {"code":"SAFE-77","used":false}. An odd count fails on the last key.
     */
    static JsonObject row(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return o;
    }

    /**
     * Opens the program signed in (the launcher and its login against the sign-in stand-in), then
     * taps the drawer's Devices, the device list's available UAVs (its top bar's info button) and
     * that list's add button, which opens "/activation/home" with the signed-in user as JSON.
     */
    static ActivationScreen open() {
        SignedIn signedIn = SignedIn.open();
        Application app = signedIn.app;
        // Grants camera, storage and location permissions before the clicks, so no permission
        // request interrupts the path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Drops activity starts already queued, so started() picks up only the ones the clicks
        // below cause, beginning with Devices.
        shadowOf(app).clearNextStartedActivities();
        // the device's network offers internet (what the part's network check asks)
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The capability is attached to whichever network is currently active.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Activity home = signedIn.activity();
        // The drawer's Devices button may appear only after the home screen settles, so the click
        // waits for it.
        waitFor(() -> home.findViewById(com.ralranix.geomatics.survey.R.id.btn_module_devices) != null, "the home's drawer");
        home.findViewById(com.ralranix.geomatics.survey.R.id.btn_module_devices).performClick();
        // The Devices activity is built from the intent the click queued.
        ActivityController<? extends Activity> devices = started(app, "Devices started");
        devices.get().findViewById(100001).performClick();   // the device list's info button (its top bar id): available UAVs
        // The add button appears only once the available-UAV view is shown, so the click waits for
        // it.
        waitFor(() -> devices.get().findViewById(456) != null, "the available UAVs' add button");
        devices.get().findViewById(456).performClick();
        ActivityController<? extends Activity> started = started(app, "/activation/home started");
        devices.pause();   // covered by the activation screen: its loopers stop
        ActivationScreen screen = new ActivationScreen((FragmentActivity) started.get(), signedIn);
        // One more looper pass, so work posted at start-up runs before tests act.
        idle();
        return screen;
    }

    /** The activity started next, set up as the system shows it. */
    private static ActivityController<? extends Activity> started(Application app, String what) {
        // A one-element array carries the intent out of the lambda. waitFor keeps idling until an
        // intent is queued.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null, what);
        // setup runs the activity's lifecycle through resume and makes it visible, so its views
        // exist on return.
        return Robolectric.buildActivity(intentClass(intent[0]), intent[0]).setup();
    }

    /** A device the factory registered; bound to a user when bound is not empty. */
    static JsonObject device(String serial, int type, String bound) {
        // Type 1 is named P40 and any other type C20. The activation code is "AC-" plus the
        // serial, which the plan test sends back. The plan costs "199" for "12". Tests read the
        // returned object after the screens act.
        JsonObject d = row("serial_number", serial, "type", type, "model_name", type == 1 ? "P40" : "C20",
                "pic", "", "key", true, "activate_code", "AC-" + serial, "bound_guid", bound,
                "activated", false, "plan_price", "199", "plan_time", "12");
        CloudStub.table("activation.devices").add(d);
        return d;
    }

    /** From the scan screen, types the serial number on the input screen and confirms it. */
    void scanTyped(String serial) {
        // Expects to start on the scan destination. What the serial leads to (binding, prompt,
        // detail or error) is left for the caller to wait on.
        waitAt(R.id.deviceSerialScanFragment);
        click(R.id.input_number_btn);
        waitAt(R.id.deviceSerialInputFragment);
        type(R.id.edit_serial, serial);
        click(R.id.btn_sure);
    }

    /** Opens the screen with a C-serial device of the user and goes from its serial to the plan's introduction. */
    static ActivationScreen openPlan(String serial) {
        ActivationScreen s = open();
        // Type 2 bound to the user's guid, so the scan raises the activate prompt that leads to
        // the no-plan buy path.
        device(serial, 2, s.guid());
        s.scanTyped(serial);
        waitPrompt("activate prompt");
        clickInDialog(R.id.dialog_right_btn);
        s.waitAt(R.id.cSerialActivateFragment);
        s.click(R.id.no_plan_buy_btn);
        s.waitAt(R.id.planIntroduceFragment);
        return s;
    }

    /** On the plan's introduction: agrees and goes to the purchase page. */
    void buyPlan() {
        // Agreement comes first; without it go stays where it is, as the plan test checks.
        click(R.id.check_text);
        click(R.id.go_btn);
        waitAt(R.id.planBuyFragment);
    }

    /** Answers the album pick the current screen started (ACTION_PICK) with this image file. */
    void pickImage(File image) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the next startActivityForResult the screen made and insists it is ACTION_PICK, so
        // an unexpected launch fails here rather than later.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers RESULT_OK with the file's URI as data, as an album returns a chosen image.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
    }

    /**
     * Answers the Matisse pick the current screen started: runs the picker, gives the system
     * picker's answer (this image file) and hands the picker's result back to the screen.
     */
    void pickWithMatisse(File image) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(MatisseActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker activity is really built from the screen's intent. Its own system pick is
        // answered, and whatever result code and intent it sets are passed back to the screen.
        Activity matisse = Robolectric.buildActivity(MatisseActivity.class, pick.intent).setup().get();
        ShadowActivity picker = shadowOf(matisse);
        Intent system = picker.getNextStartedActivityForResult().intent;
        picker.receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The picker's result is read only after it finishes.
        waitFor(matisse::isFinishing, "picker finished");
        shadow.receiveResult(pick.intent, picker.getResultCode(), picker.getResultIntent());
        idle();
    }

    /** The row view at this position of a list, once the list holds it (laid out as on a phone). */
    static View item(RecyclerView rv, int position) {
        waitFor(() -> {
            // Not ready while the adapter is missing or holds no item at this position.
            if (rv.getAdapter() == null || rv.getAdapter().getItemCount() <= position) return false;
            // Measures and lays the list out by hand as a 1080×1920 screen so its view holders get
            // bound. A row beyond what fits gets no holder and times out.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 1080, rv.getMeasuredHeight());
            return rv.findViewHolderForAdapterPosition(position) != null;
        }, "list item " + position);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    String guid() {
        // The guid comes from the signed-in account row.
        return signedIn.account.get("guid").getAsString();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // Loads the class the intent names. A class that cannot be found fails as an
            // AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    NavController nav() {
        return Navigation.findNavController(activity, R.id.device_activation_nav_host);
    }

    int at() {
        // Returns 0 before any destination exists; waitAt prints "-" for it.
        return nav().getCurrentDestination() == null ? 0 : nav().getCurrentDestination().getId();
    }

    Fragment fragment() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.device_activation_nav_host);
        // The host's primary navigation child is the fragment of the current destination.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    <T extends View> T view(int id) {
        // requireView throws until the fragment has a view, so callers wait with waitAt first.
        return fragment().requireView().findViewById(id);
    }

    void click(int id) {
        View v = view(id);
        // A missing view fails with the id's resource name instead of a NullPointerException.
        assertTrue("view " + activity.getResources().getResourceEntryName(id), v != null);
        v.performClick();
        // Idles after the click so handlers it posted run before the next step.
        idle();
    }

    /** Taps the view as a finger does: a disabled view takes the touch and does nothing. */
    void tap(int id) {
        View v = view(id);
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up at the view's centre, 50 ms apart, as one gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle();
    }

    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        idle();
    }

    /** Waits (bounded) until the screen is at the destination. */
    void waitAt(int destination) {
        // Navigation can change the destination before the new fragment has a view, so all three
        // conditions must hold.
        waitFor(() -> at() == destination && fragment() != null && fragment().getView() != null,
                "at " + activity.getResources().getResourceEntryName(destination) + " (now "
                        + (at() == 0 ? "-" : activity.getResources().getResourceEntryName(at())) + ")");
    }

    static Dialog dialog() {
        // The newest dialog created, possibly already dismissed, which is why waitPrompt also
        // checks isShowing.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits (bounded) for the part's own message dialog to show. */
    static void waitPrompt(String what) {
        // Only the part's own ActivationDialog counts. A login or other dialog keeps the wait
        // going.
        waitFor(() -> dialog() instanceof com.ralranix.deviceactivation.widget.dialog.ActivationDialog
                && dialog().isShowing(), what);
    }

    static void clickInDialog(int id) {
        // Acts on the latest dialog, so it belongs after the wait for that dialog.
        dialog().findViewById(id).performClick();
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The text of the latest toast (utilcode's ToastUtils shows it in a view of its own). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Without a custom view, the text Robolectric recorded is returned. Otherwise it is the
        // view's message text, or null when that view has none.
        if (t == null || t.getView() == null) return ShadowToast.getTextOfLatestToast();
        TextView text = t.getView().findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    static void waitFor(BooleanSupplier condition, String what) {
        // An 8-second bound. Each round advances the main looper by one 16 ms frame, checks the
        // condition, then sleeps 20 ms so background threads such as network calls move on.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS); // a frame: layout passes run
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The timeout message lists the last toast and, at most, the last six stub calls as
        // "method path".
        List<String> calls = new ArrayList<>();
        for (CloudStub.Call c : CloudStub.calls()) calls.add(c.method + " " + c.path);
        throw new AssertionError("timed out waiting: " + what + "; toast: " + toast()
                + "; cloud calls: " + calls.subList(Math.max(0, calls.size() - 6), calls.size()));
    }

    /** A QR code image of the text, written as a PNG file (what the camera or album would give). */
    static File qrImage(String text) throws Exception {
        // A 240×240 matrix. Set modules become black pixels (0), the rest white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        }
        // The name comes from the text's hash, so the same text reuses and overwrites one file in
        // the app's cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr_" + Math.abs(text.hashCode()) + ".png");
        ImageIO.write(img, "png", file);
        return file;
    }
}
