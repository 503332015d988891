/*
 * Checks how the app's two WeChat callback activities react to answers built the way WeChat sends
 * them. fromWeChat serialises a response into a bundle, lets MMessageActV2 send it to the named
 * wxapi activity under Robolectric, pops the recorded intent and adds the token extra. Each test
 * then builds the target activity from that intent and reads the outcome from the latest toast, or
 * from whether the activity is finishing. Every test first runs StartScreen.open, so the app is
 * started and its process-wide state is reset.
 */
package com.ralranix.geomatics.geosurvey.shell.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ralranix.geomatics.geosurvey.shell.StartScreen;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat's answers reach the app as intents to its wxapi activities; the served SDK's own sender
 * (MMessageActV2, with its checksum) builds them here, as WeChat would, and the activities read
 * them through IWXAPI.handleIntent.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {

    /** The intent WeChat sends to the app's {@code entry} activity with {@code resp}. */
    static Intent fromWeChat(Application app, String entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // With an app package P, the class is P.wxapi plus the entry name. The pay test's
        // component assertion holds only when P is com.ralranix.geomatics.geosurvey.shell, the
        // parent of this test's package.
        args.targetClassName = app.getPackageName() + ".wxapi." + entry;
        args.content = "weixin://sendresp?appid=" + WXConstants.APP_ID;
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        // getNextStartedActivity pops the recorded intent, so each fromWeChat call returns the
        // intent its own send produced.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        // anIntentNotFromWeChatIsIgnored removes exactly this extra and expects the activity to
        // stay open, so this extra is what the activities need to accept the intent.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return intent;
    }

    /** The text the latest toast shows (the app's toasts carry their own view). */
    static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        assertNotNull("a toast was shown", toast);
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        // Breadth-first over the custom view: the first TextView met, nearest the root, gives the
        // text. The method returns null if the view holds none.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(toast.getView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void payResultsAreToldAndTheActivityCloses() {
        Application app = StartScreen.open().app;
        // codes and told are read in pairs by index. ERR_COMM is -1, which is why the third
        // expected text ends with it.
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM};
        String[] told = {"支付成功", "取消支付", "支付失败, errCode = -1"};
        for (int i = 0; i < codes.length; i++) {
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            Intent intent = fromWeChat(app, "WXPayEntryActivity", resp);
            assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
            // A fresh activity for each code, so each toast and finishing state belongs to one
            // response.
            Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
            assertEquals(told[i], toastText());
            assertTrue(pay.isFinishing());
        }
    }

    @Test
    public void signInAnswerClosesTheEntryActivity() {
        Application app = StartScreen.open().app;
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code";
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(app, "WXEntryActivity", resp)).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void anIntentNotFromWeChatIsIgnored() {
        Application app = StartScreen.open().app;
        PayResp resp = new PayResp();
        // A default PayResp is enough here, since only the missing token extra is under test.
        Intent forged = fromWeChat(app, "WXPayEntryActivity", resp);
        forged.removeExtra("wx_token_key");
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, forged).setup().get();
        // The activity stays open: nothing in its result handling finished it.
        assertTrue(!pay.isFinishing());
    }
}
