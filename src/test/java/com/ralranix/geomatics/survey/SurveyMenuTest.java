package com.ralranix.geomatics.survey;

import static com.ralranix.geomatics.geosurvey.shell.SignedIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorravia.support.unit.AreaUnits;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.auth.ui.LoginV2Activity;
import com.ralranix.agri.base.widget.dialog.YesNoDialog;
import com.ralranix.geomatics.survey.component.device.DeviceActivity;
import com.ralranix.geomatics.survey.component.device.UavDeviceSheetDialog;
import com.ralranix.guideandhelper.exceptionhelper.ui.activity.ExceptionHelperActivity;
import com.ralranix.geomatics.survey.component.settings.HelpActivity;
import com.ralranix.geomatics.survey.component.settings.HelpWebActivity;
import com.ralranix.geomatics.survey.component.settings.SettingsFragment;
import com.ralranix.geomatics.utils.sp.SettingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home's drawer: settings (units, quit), help, devices. */
@RunWith(RobolectricTestRunner.class)
public class SurveyMenuTest {

    @After
    public void tearDown() {
        DroneHome.close();
    }

    static MainActivity home() {
        return DroneHome.home = SurveyHomeTest.signedInHome();
    }

    static void drawer(int button) {
        DroneHome.waitFor(SlidingMenuFragment.class).requireView().findViewById(button).performClick();
    }

    /** Clicks the clickable view holding a text view with this text. */
    static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("'" + text + "' shown", v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitUntil(3000, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("an activity was started", next[0]);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Job 17: settings from the drawer; the area unit picked is kept and the home restarts with it. */
    @Test
    public void settingsAreaUnitIsKept() {
        MainActivity home = home();
        drawer(R.id.btn_app_setting);
        View settings = DroneHome.waitFor(SettingsFragment.class).requireView();
        clickText(settings, home.getString(R.string.settings_area_unit_title));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AreaUnits.HA.getName());
        assertEquals(AreaUnits.ID.HA, AreaUnits.getDefault().getId());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Job 17: quit asks first, then signs out and opens the login route. */
    @Test
    public void settingsQuitSignsOut() {
        MainActivity home = home();
        drawer(R.id.btn_app_setting);
        View settings = DroneHome.waitFor(SettingsFragment.class).requireView();
        clickText(settings, home.getString(R.string.settings_quit_title));
        DroneHome.waitFor(YesNoDialog.class).requireView().findViewById(R.id.btn_yes).performClick();
        assertTrue(home.isFinishing());
        assertEquals("", AccountManager.Companion.getInstance().getUser().getAccessToken());
        next(home, LoginV2Activity.class);
    }

    /** Job 18: help (listed for Chinese) opens the tutorial page and the exception helper. */
    @Test
    @Config(qualifiers = "zh")
    public void helpOpensTutorialAndExceptionHelper() {
        MainActivity home = home();
        drawer(R.id.btn_app_help);
        HelpActivity help = next(home, HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.rv_list);
        assertTrue(waitUntil(3000, () -> list.getAdapter().getItemCount() == 2));
        java.util.Set<String> opened = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            int row = i;
            list.scrollToPosition(row);
            assertTrue(waitUntil(3000, () -> list.findViewHolderForAdapterPosition(row) != null));
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            opened.add(shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(HelpWebActivity.class.getName(),
                ExceptionHelperActivity.class.getName())), opened);
    }

    /** Job 15: Devices (emulator setting on) lists the emulator's UAVs; a row opens its UAV sheet. */
    @Test
    public void devicesListOpensTheUavSheet() {
        MainActivity home = home();
        SettingHelper.INSTANCE.setAPPEmulatorEnable(true);
        drawer(R.id.btn_module_devices);
        DeviceActivity devices = next(home, DeviceActivity.class);
        RecyclerView list = devices.findViewById(R.id.rv_device);
        assertTrue(waitUntil(5000, () -> findText(list, "1号机XXX") != null));
        clickText(list, "1号机XXX");
        Object[] sheet = new Object[1];
        waitUntil(3000, () -> (sheet[0] = DroneHome.find(devices.getSupportFragmentManager(), UavDeviceSheetDialog.class)) != null);
        assertNotNull(sheet[0]);
        assertEquals("SN " + DroneHome.SN, ((TextView) ((UavDeviceSheetDialog) sheet[0]).requireView().findViewById(R.id.tv_sn)).getText().toString());
    }
}
