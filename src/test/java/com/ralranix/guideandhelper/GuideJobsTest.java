/*
 * Opens the app through StartScreen and checks two features. ExceptionHelper and
 * MembershipExceptionHelper turn an exception into a Solution handed to a helper activity, which
 * is checked by the Intent it starts via helperPage. GuideActivity's home and device guides are
 * stepped through their pages. The guide tests lay out views at a fixed 1080 by 1920 so
 * RecyclerView binds its pages, read visible texts with texts, and idle the main looper after
 * clicks whose work is posted.
 */
package com.ralranix.guideandhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.geomatics.cloud.exception.FailureException;
import com.ralranix.geomatics.geosurvey.shell.StartScreen;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.model.exception.UploadException;
import com.ralranix.geomatics.utils.sp.SettingHelper;
import com.ralranix.guideandhelper.exceptionhelper.ExceptionHelper;
import com.ralranix.guideandhelper.exceptionhelper.MembershipExceptionHelper;
import com.ralranix.guideandhelper.exceptionhelper.exception.MembershipException;
import com.ralranix.guideandhelper.exceptionhelper.handler.MembershipExceptionHandler;
import com.ralranix.guideandhelper.exceptionhelper.model.Solution;
import com.ralranix.guideandhelper.exceptionhelper.ui.activity.ExceptionHelperActivity;
import com.ralranix.guideandhelper.exceptionhelper.ui.activity.MembershipHelperActivity;
import com.ralranix.guideandhelper.guide.ui.activity.GuideActivity;
import com.ralranix.guideandhelper.guide.ui.fragment.HomeGuideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The exception helper's pages and the guide's steps, opened from the running app. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

    /**
     * Collects texts depth-first into out. A view that isn't VISIBLE is skipped with its whole
     * subtree, so hidden pages never contribute, and empty texts are left out.
     */
    static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    static void layout(View view) {
        // Exact specs give the view a real size; without measure and layout a RecyclerView has no
        // children and findViewHolderForAdapterPosition returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * The solution the helper hands to the page it started. (The page itself can't be shown here:
     * its QMUITopBarLayout needs androidx.core 1.5's WindowInsetsCompat.Type, and 1.3.2 is served.)
     */
    static Solution helperPage(Activity from, Class<? extends Activity> expected) {
        // Idling first runs any posted work that starts the activity.
        ShadowLooper.idleMainLooper();
        // Robolectric's getNextStartedActivity removes the intent it returns, so consecutive calls
        // in one test read consecutive starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The Solution travels as a Serializable under the JUMP_TO_INDEX key.
        return (Solution) next.getSerializableExtra(ExceptionHelperActivity.JUMP_TO_INDEX);
    }

    @Test
    public void errorCodeOpensItsSolutionPage() {
        FragmentActivity activity = (FragmentActivity) StartScreen.open().activity();
        // The error carries only a code, so the solution is chosen by that code.
        UploadException error = new UploadException("upload").code(UploadException.Companion.getCODE_CAMERA_INTO_ROUTE_FAILED());
        ExceptionHelper.INSTANCE.jumpToHelperPage(activity, error);
        Solution shown = helperPage(activity, ExceptionHelperActivity.class);
        assertEquals(UploadException.Companion.getCAMERA_INTO_ROUTE_FAILED(), shown.getMessage());
        // The first solution line is compared with the exact text expected for this code.
        assertEquals("若相机固件版本为6.0.13，需要APP版本1.0.14或以上。", shown.getSolution().get(0));
    }

    @Test
    public void causeWinsAndUnknownErrorsGetTheFallback() {
        FragmentActivity activity = (FragmentActivity) StartScreen.open().activity();
        // a server failure is the failure solution, whatever code it carries
        UploadException failed = new UploadException(new FailureException("refused", 500))
                .code(UploadException.Companion.getCODE_CAMERA_INTO_ROUTE_FAILED());
        // getSolution is read directly here without starting a page, and its cause must be
        // ROUTE_UPLOAD_CAUSE_FAIL, not the camera route entry.
        assertEquals(UploadException.Companion.getROUTE_UPLOAD_CAUSE_FAIL(), ExceptionHelper.INSTANCE.getSolution(failed).getCause());
        // an exception no handler knows opens a page with its own message and no solutions
        ExceptionHelper.INSTANCE.jumpToHelperPage(activity, new IllegalStateException("Camera busy"));
        Solution unknown = helperPage(activity, ExceptionHelperActivity.class);
        assertEquals("Camera busy", unknown.getMessage());
        assertTrue(unknown.getSolution().isEmpty());
        // a membership error opens the membership helper with its question
        MembershipExceptionHelper.INSTANCE.jumpToHelperPage(activity,
                new MembershipException(MembershipExceptionHandler.INSTANCE.getCODE_DIFFENERCES_OF_P()));
        // The membership page is a separate activity, checked by its own class and by the message
        // tied to this code.
        assertEquals("数据处理服务是否有地区限制", helperPage(activity, MembershipHelperActivity.class).getMessage());
    }

    @Test
    public void homeGuidePagesAdvanceToTheEnd() {
        StartScreen.open();
        FragmentActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Idling lets the fragment transaction commit before its list is looked up.
        guide.findViewById(R.id.btn_home_guide).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView pages = guide.findViewById(R.id.rv_home_guide);
        layout(pages);
        // There are four home pages, positions 0 to 3, and the first laid-out page shows the map
        // text.
        assertEquals(4, pages.getAdapter().getItemCount());
        assertTrue(texts(pages, new ArrayList<>()).contains(guide.getString(R.string.homeguide_map)));
        // Scrolling alone does not bind position 3, so the list is laid out again before its
        // holder is read.
        pages.scrollToPosition(3);
        layout(pages);
        View last = pages.findViewHolderForAdapterPosition(3).itemView;
        assertTrue(texts(last, new ArrayList<>()).contains(guide.getString(R.string.homeguide_nofly)));
        last.findViewById(R.id.btn_start).performClick();
        ShadowLooper.idleMainLooper();
        // Start on the last page removes the guide fragment and leaves the home guide button
        // visible again.
        assertFalse(guide.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeGuideFragment));
        assertTrue(guide.findViewById(R.id.btn_home_guide).isShown());
    }

    @Test
    public void deviceGuideStepsAdvanceAndFinish() {
        // sign-in sets up the user's settings (SurveyIniter)
        SettingHelper.INSTANCE.init(StartScreen.open().app, "pilot-7");
        // A count of 1 is set before GuideActivity starts; finishing the device guide must bring
        // it to 0, as checked at the end.
        SettingHelper.INSTANCE.setDeviceGuideCount(1);
        FragmentActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_device_guide).performClick();
        ShadowLooper.idleMainLooper();
        View floating = guide.findViewById(R.id.btn_guide);
        floating.performClick();
        ShadowLooper.idleMainLooper();
        // The guide shows in a PopupWindow, found as the latest one Robolectric recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        View steps = content.findViewById(R.id.stepsView);
        // The pages are the first child of fl_guide, read by position rather than id.
        RecyclerView pages = (RecyclerView) ((ViewGroup) content.findViewById(R.id.fl_guide)).getChildAt(0);
        // The step indicator stays hidden on the start page and must show after each click until
        // the last.
        assertEquals(View.GONE, steps.getVisibility());
        // page 0 "start", pages 1..3 "next", page 4 "done"
        for (int page = 0; page <= 4; page++) {
            layout(content);
            View item = pages.findViewHolderForAdapterPosition(page).itemView;
            // Page 0 advances with btn_1 and pages 1 to 4 with btn_3; content is laid out again
            // each round so the next page's holder exists.
            item.findViewById(page == 0 ? R.id.btn_1 : R.id.btn_3).performClick();
            if (page < 4) assertEquals(View.VISIBLE, steps.getVisibility());
        }
        // Idling after the last click lets posted work from it run before the popup, count and
        // button are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        assertEquals(0, SettingHelper.INSTANCE.getDeviceGuideCount());
        assertFalse(floating.isShown());
    }
}
