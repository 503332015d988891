/*
 * Reaches the XStation home the way a user does, then finds and clicks views on it for the tests.
 * open() signs in, starts XStationPeer's link and points the local Wi-Fi session at it, retrying
 * up to five times. It then shows the device sheet, clicks its tile button and builds HomeActivity
 * from the intent that click started. The view helpers walk the decor view and then every
 * fragment's view, child fragments after their parents, so later entries count as newer and
 * lookups scan from the end. List rows are reached only through rowAt, which forces each position
 * into layout, and close() must run after every test.
 */
package com.ralranix.geo.xstation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.common.provider.device.Device;
import com.ralranix.agri.operation.session.link.wifi.WiFiLink;
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption;
import com.ralranix.agri.operation.session.session.WiFiSession;
import com.ralranix.geo.xstation.device.XStationSessionProxy;
import com.ralranix.geo.xstation.ui.activity.HomeActivity;
import com.ralranix.geomatics.geosurvey.shell.SignedIn;
import com.ralranix.geomatics.survey.component.device.XStationDeviceSheetDialog;
import com.ralranix.geomatics.survey.session.SessionManager;
import com.ralranix.geomatics.utils.sp.SettingHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import loopback.xstation.XStationPeer;

/**
 * Opens the XStation's home as a person does: sign-in (SignedIn), then the station's device sheet
 * (XStationDeviceSheetDialog, as the device list shows it) and its tile-management button, which
 * routes to "/xstation/home" with the station's sn and address. The phone is on the RC's Wi-Fi: the link the
 * home opened is pointed at the RC (XStationPeer's request channel on loopback).
 */
final class StationScreen {
    /**
     * Four address bytes given to the Device, so the sheet's route carries them; the request
     * channel itself is aimed at XStationPeer.HOST.
     */
    static final byte[] STATION_ADDRESS = {10, 0, 3, 5};
    /**
     * Kept so close() and a test's recreate() can drive the home's lifecycle.
     */
    final ActivityController<HomeActivity> controller;
    final HomeActivity home;

    private StationScreen(ActivityController<HomeActivity> controller) {
        this.controller = controller;
        this.home = controller.get();
    }

    static StationScreen open() throws Exception {
        SignedIn signedIn = SignedIn.open();
        Application app = signedIn.app;
        Activity main = signedIn.activity();
        // linked() compares against this port, which tells a link aimed at this peer apart from
        // one still aimed elsewhere.
        int port = XStationPeer.startLink();
        // The station is reached over the RC's Wi-Fi: the Emu link the home opened carries
        // flight-controller packs only. The APP-emulator setting goes off and the home's link is
        // started again (as the device list does when it is down); the new Wi-Fi link is pointed
        // at the RC, the station's stand-in on loopback, as soon as it is made. (Its fixed UDP port
        // 10087 is machine-wide: another test JVM here, or a link a test in another Robolectric
        // sandbox left open, may hold it; then it is started again.)
        SettingHelper.INSTANCE.setAPPEmulatorEnable(false);
        // Each round stops and restarts the local session, points its link at the peer and waits;
        // the loop ends as soon as linked(port) holds, after at most five rounds.
        for (int i = 0; i < 5 && !linked(port); i++) {
            SessionManager.INSTANCE.stopLocal();
            SessionManager.INSTANCE.startLocal(app);
            // The session may not be a WiFiSession right after startLocal returns, so this polls
            // in 1 ms sleeps for up to 2000 tries.
            for (int t = 0; t < 2000 && !(SessionManager.INSTANCE.getLocalSession() instanceof WiFiSession); t++) Thread.sleep(1);
            WiFiLinkOption rc = ((WiFiLink) ((WiFiSession) SessionManager.INSTANCE.getLocalSession()).getLink_2()).getOption();
            // The remote and broadcast addresses both point at the peer's host, so directed and
            // broadcast packets both reach it.
            rc.setRemoteAddress(InetAddress.getByName(XStationPeer.HOST));
            rc.setBroadcastAddress(InetAddress.getByName(XStationPeer.HOST));
            rc.setRemotePort(port);
            waitFor(() -> linked(port));
        }
        // After five failed rounds the test stops here instead of running against a link that
        // never opened.
        if (!linked(port)) throw new IllegalStateException("the home's Wi-Fi link did not open (its UDP port 10087 is held by another JVM or a link another sandbox left open)");
        // the station's sheet, as the device list opens it for a paired station (type 16); the
        // list itself (DeviceActivity) does not inflate: its layout's BGARefreshLayout has no child
        Device station = new Device();
        station.setType(16);
        station.setName("XStation");
        // The sn is copied from XStationPeer.INFO at this moment, so a test that sets its own sn
        // must do so before open().
        station.setSn(XStationPeer.INFO.get("sn").getAsString());
        station.setAddress(STATION_ADDRESS);
        XStationDeviceSheetDialog sheet = new XStationDeviceSheetDialog();
        sheet.setDevice(station);
        sheet.show(((FragmentActivity) main).getSupportFragmentManager());
        // Robolectric records started activities instead of launching them, so next() takes the
        // intent the route started and the home is built from it.
        click((FragmentActivity) main, R.id.btn_tile_managements);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, next(app, main)).setup();
        // The home opens the station's session on a task of its own (first reads, then its
        // looper). A test that ended before it finished would leave the proxy marked open, and
        // the next test's home would skip its open and read nothing; so the test starts once
        // the station is connected.
        waitFor(() -> XStationSessionProxy.getInstance().isDeviceConnected());
        return new StationScreen(controller);
    }

    /**
     * True only when the local session is an opened WiFiSession whose link's remote port is this
     * port. The instanceof check comes first, so the casts run only on a WiFiSession.
     */
    private static boolean linked(int port) {
        return SessionManager.INSTANCE.getLocalSession() instanceof WiFiSession && SessionManager.INSTANCE.getLocalSession().isOpened()
                && ((WiFiLink) ((WiFiSession) SessionManager.INSTANCE.getLocalSession()).getLink_2()).getOption().getRemotePort() == port;
    }

    /**
     * Closes the station's home and the Wi-Fi link that open() started: left open, it holds UDP
     * port 10087 until something else closes it, so the next test's link (in any Robolectric
     * sandbox) can't bind.
     */
    void close() {
        // Lifecycle in order: pause, stop, destroy; stopLocal then releases the Wi-Fi link.
        controller.pause().stop().destroy();
        SessionManager.INSTANCE.stopLocal();
    }

    /**
     * Both the application's shadow and the activity's are checked, since either may record the
     * start. The one-slot array lets the lambda hand back the intent it found.
     */
    private static Intent next(Application app, Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Reached when waitFor timed out and both shadows still had nothing.
        if (next[0] == null) throw new IllegalStateException("nothing started from " + from);
        return next[0];
    }

    /**
     * The row of a list showing this text, laid out (rows may fill the list's height, so each
     * position is scrolled to in turn), or null.
     */
    static View row(RecyclerView list, String text) {
        // Returns the first row whose text views contain exactly this text; with no adapter it
        // returns null at once.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            if (row != null && texts(row).contains(text)) return row;
        }
        return null;
    }

    private static View rowAt(RecyclerView list, int position) {
        // Scrolls to the position, then measures at exactly 1080 wide and at most 1920 high and
        // lays out at the measured height, so the holder for that position exists. It gives null
        // if the position still has no holder.
        list.scrollToPosition(position);
        list.forceLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Every view shown: the screen's and those of its dialogs and sheets (nested ones too), lists left out. */
    static List<View> views(FragmentActivity activity) {
        // The decor view comes first and fragment views follow; find and click rely on this order
        // and treat later entries as newer.
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        collect(activity.getSupportFragmentManager().getFragments(), roots);
        List<View> out = new ArrayList<>();
        for (View root : roots) flatten(root, out);
        return out;
    }

    /**
     * A fragment's view is taken whenever it has one, but its child fragments are visited only
     * while it is added.
     */
    private static void collect(List<Fragment> fragments, List<View> out) {
        for (Fragment f : fragments) {
            if (f.getView() != null) out.add(f.getView());
            if (f.isAdded()) collect(f.getChildFragmentManager().getFragments(), out);
        }
    }

    private static void flatten(View view, List<View> out) {
        out.add(view);
        // A RecyclerView is added but not descended into, because its children are recycled rows;
        // rows are reached through rowAt instead.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) flatten(g.getChildAt(i), out);
        }
    }

    static View find(FragmentActivity activity, int id) {
        List<View> all = views(activity);
        // Scanning from the end makes a dialog's view win over a view with the same id lower in
        // the screen.
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).getId() == id) return all.get(i);
        return null;
    }

    /** Clicks the newest shown view with this id, once it shows. */
    static void click(FragmentActivity activity, int id) {
        // After the wait, find runs again and its result is clicked. The main looper is then
        // idled, so the click's posted work runs before the next step.
        waitFor(() -> find(activity, id) != null);
        find(activity, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        List<View> all = new ArrayList<>();
        flatten(root, all);
        // Covers only this root's subtree; lists nested inside it are not expanded.
        for (View v : all) if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** The texts shown, rows of lists included. */
    static List<String> texts(FragmentActivity activity) {
        List<String> out = new ArrayList<>();
        for (View v : views(activity)) {
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
            // Each list is read row by row through rowAt, which scrolls the list as it goes.
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                for (int i = 0; i < ((RecyclerView) v).getAdapter().getItemCount(); i++) {
                    View row = rowAt((RecyclerView) v, i);
                    if (row != null) out.addAll(texts(row));
                }
            }
        }
        return out;
    }

    /** Clicks the shown text (the newest first): the list row holding it, else the view itself. */
    static void click(FragmentActivity activity, String text) {
        waitFor(() -> texts(activity).contains(text));
        List<View> all = views(activity);
        for (int i = all.size() - 1; i >= 0; i--) {
            View v = all.get(i);
            // A list counts as a hit through the row holding the text; a plain TextView needs an
            // exact text match.
            View hit = v instanceof RecyclerView ? row((RecyclerView) v, text)
                    : v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
            if (hit == null) continue;
            hit.performClick();
            ShadowLooper.idleMainLooper();
            return;
        }
        // Reached when the wait saw the text but no view matched on the scan after it, so the
        // message lists every text shown now.
        throw new AssertionError("no \"" + text + "\" shown in " + texts(activity));
    }

    static void waitFor(BooleanSupplier condition) {
        // Uses the jobs test's waitFor, so the timeout is ten seconds.
        XStationJobsTest.waitFor(condition);
    }
}
