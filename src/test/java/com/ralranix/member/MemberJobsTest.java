/*
 * Tests the member centre's screens. Each test signs in with signIn, seeds the stub cloud's tables
 * through row and card, then opens the centre with openCentre. It then drives the visible fragment
 * found by top and polls every asynchronous result with waitFor. The fields signedIn, user and
 * centre are filled in that order, so seeding needs signIn first and every view lookup needs
 * openCentre. After each test, leave unregisters the centre's fragments from the process-wide bus.
 */
package com.ralranix.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.ralranix.agri.common.utils.Bus;
import com.ralranix.geomatics.geosurvey.shell.SignedIn;
import com.ralranix.member.ui.dataservice.AgreementWebActivity;
import com.ralranix.member.ui.dataservice.DataServiceFragment;
import com.ralranix.member.ui.dataservice.MemberQuestionsActivity;
import com.ralranix.member.ui.dataservice.MemberRightsFragment;
import com.ralranix.member.ui.dataservice.MemberUpgradeFragment;
import com.ralranix.member.ui.discountcard.DiscountCardFragment;
import com.ralranix.member.ui.memberstorage.MemberStorageFragment;
import com.ralranix.member.ui.orderrecord.OrderRecordFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import loopback.cloud.AuthEndpoints;
import loopback.cloud.CloudStub;
import loopback.cloud.MemberEndpoints;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * The member centre's jobs, from the start: sign in through the launcher (SignedIn), then the
 * "/member/home" route the home's sliding menu asks ARouter for, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberJobsTest {
    /**
     * Set by signIn and read by openCentre, started and the token checks, so every test calls
     * signIn before anything else.
     */
    private SignedIn signedIn;
    /**
     * Guid of the signed-in account; row, card and rows key their data by it, which is why seeding
     * must follow signIn.
     */
    private String user;
    /**
     * Stays null until openCentre runs, so leave checks it before touching the fragment manager.
     */
    private FragmentActivity centre;

    @Test
    public void centreShowsGradeStorageAndOrders() {
        signIn();
        JsonObject mountain = MemberEndpoints.grades().get(1);
        // The grade at index 1 is the one the centre then names "Mountain Edition"; the far expiry
        // keeps it current.
        row("member.userGrades", "user", user, "grade_guid", mountain.get("guid").getAsString(), "expiretime", "2099-01-01 00:00:00");
        // 2684354560 bytes is 2.5 × 1024³, which the pages show as 2.5G: "2.5G/100G" on the centre
        // and "2.5G/20G" on the storage page, where 2.5 / 20 gives "Used 12.5%".
        row("member.storage", "userGuid", user, "tileSize", 2684354560L);
        // Two field rows for this user, counted as "Total fields: 2" on the storage page.
        row("member.fields", "userGuid", user, "name", "North", "uuid", "f1", "area", 1500.0);
        row("member.fields", "userGuid", user, "name", "South", "uuid", "f2", "area", 500.0);
        // Order o1 has status 0 and the older updated_at. It is later expected in the second row
        // as "Unpaid", while status 1 on o2 shows "Paid" in the first row.
        row("member.orders", "user", user, "guid", "o1", "order_number", "20261214000001", "name", "山地版",
                "type_name", MemberEndpoints.TYPE_NAME, "total_fee", 2999.0, "status", 0, "updated_at", "2026-12-14 10:00:00");
        row("member.orders", "user", user, "guid", "o2", "order_number", "20261215000002", "name", "平原版",
                "type_name", MemberEndpoints.TYPE_NAME, "total_fee", 999.0, "status", 1, "updated_at", "2026-12-15 10:00:00");
        openCentre();
        View page = top().requireView();
        // The page fills in after the stub answers, so the test waits for the "G/" form before
        // asserting exact text.
        waitFor(() -> text(page, R.id.tv_storage_size).contains("G/"));
        assertEquals("2.5G/100G", text(page, R.id.tv_storage_size));
        assertEquals("Mountain Edition", text(page, R.id.tv_data_services_grade));
        assertEquals(signedIn.account.get("name").getAsString(), text(page, R.id.tv_user_name));

        page.findViewById(R.id.tv_storage_size).performClick();
        View storage = opened(MemberStorageFragment.class);
        waitFor(() -> text(storage, R.id.tv_percent).startsWith("Used"));
        assertEquals("Used 12.5%", text(storage, R.id.tv_percent));
        assertEquals("2.5G/20G", text(storage, R.id.tv_storage_size));
        assertEquals("Total fields: 2", text(storage, R.id.tv_plot_count));

        // Going back returns to the centre page, whose views are still held in page, before the
        // orders entry is clicked.
        centre.onBackPressed();
        page.findViewById(10001).performClick();
        View orders = opened(OrderRecordFragment.class);
        RecyclerView list = orders.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 2);
        // newest first, each row as high as its own views
        View item = list.getChildAt(1);
        assertEquals("Plain Edition", text(list.getChildAt(0), R.id.tv_grade_name));
        assertEquals("Paid", text(list.getChildAt(0), R.id.tv_status));
        assertEquals("Data Processing Service", text(item, R.id.tv_service_type));
        assertEquals("Mountain Edition", text(item, R.id.tv_grade_name));
        assertEquals("20261214000001", text(item, R.id.tv_order_number));
        assertEquals("Unpaid", text(item, R.id.tv_status));
        // Checks that the row was laid out at a height of its own, neither collapsed to zero nor
        // stretched over the whole list.
        assertTrue(item.getHeight() > 0 && item.getHeight() < list.getHeight());
    }

    @Test
    public void discountCardsListShareAndActivate() {
        signIn();
        card("c1", "极侠数据处理服务 - 全能版", MemberEndpoints.grades().get(2));
        card("c2", "极侠数据处理服务 - 平原版", MemberEndpoints.grades().get(0));
        openCentre();
        View page = top().requireView();
        // The activate button shows only once the unused cards have loaded, so its visibility
        // marks the load as done.
        waitFor(() -> page.findViewById(R.id.btn_active_card).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_discount_card_tips).getVisibility());

        page.findViewById(R.id.btn_active_card).performClick();
        View cards = opened(DiscountCardFragment.class);
        waitFor(() -> views(cards, R.id.tv_card_name).size() == 2);
        assertEquals("Data Processing Service – All-round Edition", text(views(cards, R.id.tv_card_name).get(0)));
        assertEquals("Data Processing Service – Plain Edition", text(views(cards, R.id.tv_card_name).get(1)));
        assertEquals("Valid until 2099-06-30", text(views(cards, R.id.tv_card_time).get(0)));

        views(cards, R.id.btn_share_card).get(0).performClick();
        waitFor(() -> cards.findViewById(R.id.cl_share_card).getVisibility() == View.VISIBLE);
        assertEquals("Data Processing Service – All-round Edition", text(cards, R.id.tv_card_title));
        // Opening the share page is expected to have written exactly one transfer row for this
        // account.
        assertEquals(1, rows("member.transfers", "user"));
        cards.findViewById(R.id.btn_share_to_wx).performClick();
        // The test device has no WeChat, so the share attempt ends in the dialog tagged "WX"
        // rather than in a share.
        assertEquals("Not install wechat", dialogText("WX"));
        // closing the share page puts the card back in its place
        cards.findViewById(R.id.ibtn_close).performClick();
        // Waits for the close animation to finish, with the pager visible again and the card back
        // at zero offset.
        waitFor(() -> cards.findViewById(R.id.ultra_viewpager).getVisibility() == View.VISIBLE
                && cards.findViewById(R.id.cl_card).getTranslationY() == 0f);

        views(cards, R.id.btn_active_card).get(0).performClick();
        // Activation ends with the dialog tagged ActivateOKDialog. Back then returns to the
        // centre, which shows the card's grade and hides the activate button.
        waitFor(() -> dialog("ActivateOKDialog") != null);
        centre.onBackPressed();
        waitFor(() -> "All-round Edition".equals(text(page, R.id.tv_data_services_grade)));
        assertEquals(View.GONE, page.findViewById(R.id.btn_active_card).getVisibility());
        page.findViewById(R.id.btn_discount_card).performClick();
        View left = opened(DiscountCardFragment.class);
        // The activated card is gone from the list, leaving only the other card.
        waitFor(() -> views(left, R.id.tv_card_name).size() == 1);
        assertEquals("Data Processing Service – Plain Edition", text(views(left, R.id.tv_card_name).get(0)));
    }

    @Test
    public void dataServicePurchaseWithoutWeChatCreatesNoOrder() {
        signIn();
        openCentre();
        View page = top().requireView();
        waitFor(() -> page.findViewById(R.id.tv_open_service).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.cl_data_services).performClick();
        View service = opened(DataServiceFragment.class);
        // The upgrade button and "No service" both wait for the grade query, since this account
        // has no grade row.
        waitFor(() -> service.findViewById(R.id.btn_upgrade).getVisibility() == View.VISIBLE
                && "No service".equals(text(service, R.id.tv_user_grade)));

        service.findViewById(R.id.tv_rights_details).performClick();
        assertNotNull(opened(MemberRightsFragment.class));
        centre.onBackPressed();
        service.findViewById(10002).performClick();
        assertEquals(MemberQuestionsActivity.class.getName(), started().getComponent().getClassName());

        service.findViewById(R.id.btn_upgrade).performClick();
        View upgrade = opened(MemberUpgradeFragment.class);
        RecyclerView grades = upgrade.findViewById(R.id.rv_grade_list);
        // All three grades from the stub are listed; the third is priced "3999.0".
        waitFor(() -> grades.getChildCount() == 3);
        assertEquals("Plain Edition", text(grades.getChildAt(0), R.id.tv_grade_name));
        assertEquals("3999.0", text(grades.getChildAt(2), R.id.tv_grade_price));
        upgrade.findViewById(R.id.tv_show_agreement).performClick();
        assertEquals(AgreementWebActivity.class.getName(), started().getComponent().getClassName());

        grades.getChildAt(2).performClick();
        // Choosing a grade alone does not enable pay; the agreement checkbox must be ticked first,
        // and it becomes enabled only after a delay.
        assertFalse(upgrade.findViewById(R.id.btn_pay).isEnabled());
        waitFor(() -> upgrade.findViewById(R.id.cb_agreement).isEnabled());
        upgrade.findViewById(R.id.cb_agreement).performClick();
        assertTrue(upgrade.findViewById(R.id.btn_pay).isEnabled());
        upgrade.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Not install wechat", toastText());
        // The failed payment start leaves no order row for this account.
        assertEquals(0, rows("member.orders", "user"));
    }

    @Test
    public void cardActivationRefusedWhileAServiceIsHeld() {
        signIn();
        // This account holds grade 0, shown as "Plain Edition", so a card for another grade cannot
        // be activated.
        row("member.userGrades", "user", user, "grade_guid", MemberEndpoints.grades().get(0).get("guid").getAsString(), "expiretime", "2099-01-01 00:00:00");
        card("c3", "极侠数据处理服务 - 山地版", MemberEndpoints.grades().get(1));
        openCentre();
        View page = top().requireView();
        waitFor(() -> "Plain Edition".equals(text(page, R.id.tv_data_services_grade)));
        assertEquals(View.GONE, page.findViewById(R.id.btn_active_card).getVisibility());
        page.findViewById(R.id.btn_discount_card).performClick();
        View cards = opened(DiscountCardFragment.class);
        waitFor(() -> views(cards, R.id.btn_active_card).size() == 1);
        views(cards, R.id.btn_active_card).get(0).performClick();
        assertEquals("A data service is already active on this account", dialogText("Message"));
        // No /coupon/active request with this session's token reached the stub, so the refusal is
        // made in the app before any activation request.
        assertEquals(0, CloudStub.calls().stream().filter(c -> c.path.endsWith("/coupon/active")
                && signedIn.accessToken().equals(c.header("token"))).count());
    }

    @Test
    public void expiredSignInShowsTheLoadFailure() {
        signIn();
        // Sets expire_in to 0 on this session's token in the stub's token table, after which the
        // centre's load is expected to show the failure text.
        CloudStub.table(AuthEndpoints.TOKENS).stream().filter(t -> t.get("access_token").getAsString().equals(signedIn.accessToken()))
                .forEach(t -> t.addProperty("expire_in", 0));
        openCentre();
        View page = top().requireView();
        // Id View.NO_ID makes views collect every view, so any shown TextView with the failure
        // text passes.
        waitFor(() -> views(page, View.NO_ID).stream().anyMatch(v -> v instanceof TextView && v.isShown()
                && "Failed to load data".equals(text(v))));
    }

    /** The screens of one test stay open (the bus is the process's): they stop listening here. */
    @After
    public void leave() {
        // The fragments stay registered on the bus after the test ends, so each one is
        // unregistered here.
        if (centre != null) {
            for (Fragment f : centre.getSupportFragmentManager().getFragments()) Bus.INSTANCE.unregister(f);
        }
    }

    // ---- the way there ----

    private void signIn() {
        signedIn = SignedIn.open();
        user = signedIn.account.get("guid").getAsString();
    }

    /** What the home's sliding menu does for its member entry. */
    private void openCentre() {
        // Navigates without a context; the launched activities are taken from signedIn.launched.
        ARouter.getInstance().build("/member/home").navigation();
        List<Activity> launched = new ArrayList<>(signedIn.launched);
        SignedIn.follow(signedIn.app, signedIn.activity(), launched);
        // The last launched activity is taken as the centre; the cast throws if that activity is
        // of another type.
        centre = (MemberCenterActivity) launched.get(launched.size() - 1);
    }

    private Fragment top() {
        List<Fragment> all = centre.getSupportFragmentManager().getFragments();
        // Scans from the newest fragment down and returns the first SupportFragment that is added
        // and not hidden, or null when there is none.
        for (int i = all.size() - 1; i >= 0; i--) {
            Fragment f = all.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    private View opened(Class<? extends Fragment> type) {
        // Waits until the top fragment is of the wanted type and has created its view, so
        // requireView cannot throw.
        waitFor(() -> type.isInstance(top()) && top().getView() != null);
        return top().requireView();
    }

    private Intent started() {
        // One-slot array, because the lambda cannot assign a local; the application is checked
        // before the centre activity, and each getNextStartedActivity call takes that intent off
        // the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(signedIn.app).getNextStartedActivity()) != null
                || (next[0] = shadowOf(centre).getNextStartedActivity()) != null);
        return next[0];
    }

    private DialogFragment dialog(String tag) {
        Fragment f = centre.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null until the fragment under the tag is a DialogFragment whose view exists, so
        // callers can poll it.
        return f instanceof DialogFragment && f.getView() != null ? (DialogFragment) f : null;
    }

    private String dialogText(String tag) {
        waitFor(() -> dialog(tag) != null);
        return text(dialog(tag).requireView(), R.id.tv_message);
    }

    private static String toastText() {
        List<View> texts = new ArrayList<>();
        // Collects every view of the toast in tree order and returns the first TextView's text, or
        // null if the toast has none.
        collect(ShadowToast.getLatestToast().getView(), View.NO_ID, texts);
        for (View v : texts) if (v instanceof TextView) return text(v);
        return null;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Fails with "timed out" when the condition does not hold within the limit of 20000 given
        // to waitUntil.
        assertTrue("timed out", SignedIn.waitUntil(20000, condition));
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The views with this id under root, in layout order. */
    private static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        // Adds the view before its children, so results come in layout order; NO_ID matches every
        // view.
        if (id == View.NO_ID || view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    private static void row(String table, Object... pairs) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value. An odd count overruns the array, and a value that is
        // neither a Number nor a String fails the cast.
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Number) o.addProperty((String) pairs[i], (Number) v);
            else o.addProperty((String) pairs[i], (String) v);
        }
        CloudStub.table(table).add(o);
    }

    /** This account's rows of a table. */
    private long rows(String table, String key) {
        // Counts rows whose key column equals this user's guid; a row lacking that column makes
        // get return null and the call fail.
        return CloudStub.table(table).stream().filter(r -> user.equals(r.get(key).getAsString())).count();
    }

    private void card(String guid, String title, JsonObject grade) {
        // The card is unused (is_used 0) and discounts the given grade's guid; coupon_guid is
        // derived from the card guid.
        row("member.cards", "user", user, "guid", guid, "coupon_guid", "coupon-" + guid, "title", title,
                "discount_one_product", grade.get("guid").getAsString(), "period_of_validity", "365",
                "end_at", 4086504000L, "is_used", 0); // 2099-06-30 12:00 UTC, in seconds
    }
}
