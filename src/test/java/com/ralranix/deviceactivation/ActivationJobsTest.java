/*
 * Drives the device-activation screens as a user would, through ActivationScreen, against the
 * loopback cloud's activation tables. Before each test the stub is started and cleared, and
 * ActivationUtil's debug flag and scanned device are reset, because that singleton outlives a
 * test. Tests seed device and code rows, act on the screens, then read the same rows back to see
 * what changed. Navigation is checked by destination id after bounded waits, and dialogs through
 * the latest dialog shown.
 */
package com.ralranix.deviceactivation;

import static com.ralranix.deviceactivation.ActivationScreen.clickInDialog;
import static com.ralranix.deviceactivation.ActivationScreen.dialog;
import static com.ralranix.deviceactivation.ActivationScreen.row;
import static com.ralranix.deviceactivation.ActivationScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralranix.deviceactivation.network.bean.SafeActivate;
import com.ralranix.deviceactivation.network.bean.WxPayInfo;
import com.ralranix.deviceactivation.base.interface_.ResultListener;
import com.ralranix.deviceactivation.ui.LoginDialog;
import com.ralranix.deviceactivation.ui.fragment.worryfreeplan.PlanBuyFragment;
import com.ralranix.deviceactivation.util.ActivationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;

import java.lang.reflect.Field;
import java.util.List;

import loopback.cloud.CloudStub;

/** The device-activation jobs, each from the app's start through "/activation/home". */
@RunWith(RobolectricTestRunner.class)
public class ActivationJobsTest {
    @Before
    public void cloud() {
        CloudStub.start();
        CloudStub.clear();
        // ActivationUtil keeps state across tests. Resetting the debug flag and the scanned device
        // keeps one test's debug login or scan out of the next.
        ActivationUtil.INSTANCE.setIS_DEBUG(false);
        ActivationUtil.INSTANCE.setMDeviceScanBean(null);
    }

    @Test
    public void entryTakesTheHandedInUser() {
        // The signed-in user handed to "/activation/home" must end up in ActivationUtil with the
        // same guid and access token.
        ActivationScreen s = ActivationScreen.open();
        s.waitAt(R.id.deviceSerialScanFragment);
        assertEquals(s.guid(), ActivationUtil.INSTANCE.getMUser().getGuid());
        assertEquals(s.signedIn.accessToken(), ActivationUtil.INSTANCE.getMUser().getAccessToken());
    }

    @Test
    public void debugEntrySignsInThroughLoginDialog() {
        // With the debug flag set and an empty user installed before opening, the screen shows
        // LoginDialog instead of taking the handed-in user.
        ActivationUtil.INSTANCE.setIS_DEBUG(true);
        ActivationUtil.INSTANCE.setMUser(new com.ralranix.deviceactivation.entity.account.User());
        ActivationScreen s = ActivationScreen.open();
        assertTrue(dialog() instanceof LoginDialog);
        ((TextView) dialog().findViewById(R.id.auth_et_login_user_name)).setText(s.signedIn.account.get("mobile").getAsString());
        ((TextView) dialog().findViewById(R.id.auth_et_login_password)).setText(s.signedIn.password);
        // Success shows three ways: a non-empty token, a guid equal to the account's, and a row
        // for that guid in the stub's activation tokens table.
        clickInDialog(R.id.btn_login);
        waitFor(() -> !ActivationUtil.INSTANCE.getMUser().getAccessToken().isEmpty(), "signed in");
        assertEquals(s.guid(), ActivationUtil.INSTANCE.getMUser().getGuid());
        assertTrue(CloudStub.table("activation.tokens").stream().anyMatch(t -> t.get("guid").getAsString().equals(s.guid())));
        waitFor(() -> !dialog().isShowing(), "login dialog closed");
        s.waitAt(R.id.deviceSerialScanFragment);
    }

    @Test
    public void navigationGraphHoldsEveryNaviAction() throws Exception {
        NavGraph graph = ActivationScreen.open().nav().getGraph();
        // Takes every generated id whose name starts with navi_ and requires some destination in
        // the graph to declare it as an action. An id with no graph entry fails under its own
        // name.
        for (Field f : R.id.class.getFields()) {
            if (!f.getName().startsWith("navi_")) continue;
            boolean found = false;
            for (NavDestination d : graph) found |= d.getAction(f.getInt(null)) != null;
            assertTrue(f.getName(), found);
        }
    }

    @Test
    public void typedSerialBindsActivatesPSerialAndShowsDetail() {
        // A type 1 device with no bound user. The first scan leads to binding. The second scan of
        // the bound but inactive device raises the activate prompt. After activation, a third scan
        // shows the detail page.
        JsonObject d = ActivationScreen.device("XP-1001", 1, "");
        ActivationScreen s = ActivationScreen.open();
        s.scanTyped("XP-1001");
        s.waitAt(R.id.deviceBindFragment);
        s.click(R.id.btn_bind);
        s.waitAt(R.id.bindSuccessFragment);
        // Binding writes the signed-in user's guid into the seeded device row.
        assertEquals(s.guid(), d.get("bound_guid").getAsString());
        s.click(R.id.finish_btn);
        s.scanTyped("XP-1001");
        ActivationScreen.waitPrompt("activate prompt");
        clickInDialog(R.id.dialog_right_btn);
        s.waitAt(R.id.pSerialActivateFragment);
        s.click(R.id.btn_activate);
        s.waitAt(R.id.pSerialActivateSuccessFragment);
        assertTrue(d.get("activated").getAsBoolean());
        // Pops back to the scan destination and keeps it, since inclusive is false.
        s.nav().popBackStack(R.id.deviceSerialScanFragment, false);
        s.scanTyped("XP-1001");
        s.waitAt(R.id.deviceDetailFragment);
        assertTrue(((TextView) s.view(R.id.device_serial)).getText().toString().contains("XP-1001"));
    }

    @Test
    public void albumQrCodeActivatesCSerialWithScannedSafeCode() throws Exception {
        // An unused type 2 safeguard code. Scanning its QR image finishes the C-serial activation
        // and sets both activated and safeguard on the device row.
        CloudStub.table("activation.codes").add(row("code", "SAFE-77", "type", "2", "serial_number", "", "used", false));
        ActivationScreen s = ActivationScreen.open();
        // A type 2 device already bound to this user, so its scan goes straight to the activate
        // prompt.
        JsonObject d = ActivationScreen.device("XC-2002", 2, s.guid());
        s.waitAt(R.id.deviceSerialScanFragment);
        s.click(R.id.album_btn);
        // Answers the album pick the scan screen started with a QR image of the serial.
        s.pickImage(ActivationScreen.qrImage("XC-2002"));
        ActivationScreen.waitPrompt("activate prompt");
        clickInDialog(R.id.dialog_right_btn);
        s.waitAt(R.id.cSerialActivateFragment);
        s.click(R.id.no_plan_scan_btn);
        s.waitAt(R.id.scanSafeCodeFragment);
        s.click(R.id.album_btn);
        s.pickImage(ActivationScreen.qrImage("SAFE-77"));
        s.waitAt(R.id.cSerialActivateSuccessFragment);
        assertTrue(d.get("activated").getAsBoolean());
        assertTrue(d.get("safeguard").getAsBoolean());
    }

    @Test
    public void unknownSerialShowsTheScanError() {
        ActivationScreen s = ActivationScreen.open();
        // An unknown serial shows the api_error_device_scan_code_1 text in the part's dialog and
        // leaves the screen on the input destination.
        s.scanTyped("NO-SUCH-1");
        ActivationScreen.waitPrompt("error dialog");
        String message = ((TextView) dialog().findViewById(R.id.dialog_message)).getText().toString();
        assertEquals(s.activity.getString(R.string.api_error_device_scan_code_1), message);
        assertEquals(R.id.deviceSerialInputFragment, s.at());
    }

    @Test
    public void worryFreePlanPurchaseStaysUnpaid() {
        // openPlan reaches the plan introduction for a C-serial device bound to the user.
        ActivationScreen s = ActivationScreen.openPlan("XC-3003");
        s.click(R.id.contract_btn);
        s.waitAt(R.id.planContractFragment);
        s.nav().popBackStack();
        s.waitAt(R.id.planIntroduceFragment);
        // A tap rather than performClick, so the touch passes through the view's enabled state.
        // Before agreeing, the destination does not change.
        s.tap(R.id.go_btn); // not agreed yet: go stays
        assertEquals(R.id.planIntroduceFragment, s.at());
        s.buyPlan();
        // The price comes from the seeded row's plan_price of "199".
        waitFor(() -> ((TextView) s.view(R.id.price_text)).getText().toString().contains("199"), "plan price");
        // The only device row, the one openPlan seeded.
        JsonObject d = CloudStub.table("activation.devices").get(0);
        // no WeChat on this device: paying stops before an order is made
        s.click(R.id.wechat_pay_btn);
        assertTrue(CloudStub.table("activation.orders").isEmpty());
        // the page's purchase call: the order is made and its pay parameters answered, never paid
        PlanBuyFragment page = (PlanBuyFragment) s.fragment();
        SafeActivate order = new SafeActivate();
        order.setSerialNumber("XC-3003");
        order.setActivateCode("AC-XC-3003");
        WxPayInfo[] answer = new WxPayInfo[1];
        page.getMViewModel().bugSafeAndActivate(order, new ResultListener<WxPayInfo>() {
            @Override
            public void onResult(WxPayInfo data) {
                answer[0] = data;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Any error callback is raised as an AssertionError carrying the server's message.
                throw new AssertionError(errorMsg);
            }
        });
        // Bounded wait for the success callback to fill the answer slot.
        waitFor(() -> answer[0] != null, "pay info");
        List<JsonObject> orders = CloudStub.table("activation.orders");
        assertEquals(1, orders.size());
        assertEquals("unpaid", orders.get(0).get("state").getAsString());
        assertEquals("prepay-" + orders.get(0).get("order_no").getAsString(), answer[0].getPrepayId());
        assertFalse(d.get("activated").getAsBoolean());
    }
}
