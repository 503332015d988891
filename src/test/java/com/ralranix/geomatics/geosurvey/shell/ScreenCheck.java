/*
 * Checks the controls under a view the way a person sees them, and provides helpers that drive the
 * screen in the same way. faults walks the visible tree and picks out controls. For each one,
 * fault checks its size, scrolls it into view, checks that it lies inside the window and is not
 * clipped, and runs a hit test so that a tap at its middle lands on it. settle and tap move the
 * main looper forward and draw frames, so that animations and scrolling finish before anything is
 * measured. name and dump format views for the messages.
 */
package com.ralranix.geomatics.geosurvey.shell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * What a person on a phone of 360 by 740 dp meets on a screen: the controls the code uses (views
 * with an id that take a touch or show a text), each with some size, on the screen (after the
 * scrolling view holding it is scrolled to it) and the view that a touch at its middle reaches.
 */
public final class ScreenCheck {
    private ScreenCheck() {
    }

    /** The faults of the controls under {@code part}, whose window root is {@code part.getRootView()}. */
    public static List<String> faults(View part) {
        List<String> out = new ArrayList<>();
        // The window root is found once here and passed down, because every bounds and hit check
        // is made against the whole window.
        collect(part, part.getRootView(), out);
        return out;
    }

    /** An id from the resources (not one the code made up with setId). */
    private static boolean resourceId(View v) {
        // Ids from resources carry a nonzero package byte in their top eight bits, while ids from
        // View.generateViewId stay below 2^24. For example, 0x7f0a0012 passes and 0x00000005 does
        // not.
        return v.getId() != View.NO_ID && (v.getId() >>> 24) != 0;
    }

    private static boolean control(View v) {
        // Only views with a resource id count, because those are the ones the code looks up.
        if (!resourceId(v)) return false;
        if (v.isClickable() || v instanceof EditText) return true;
        // A TextView counts only when it shows text; an empty label has nothing to check.
        return v instanceof TextView && ((TextView) v).getText().length() > 0;
    }

    private static void collect(View v, View root, List<String> out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (control(v)) {
            String fault = fault(v, root);
            if (fault != null) out.add(name(v) + ": " + fault);
        }
        // A pull-to-refresh header lies above its list, pulled out of sight by a negative padding.
        if (v instanceof ViewGroup && !(v instanceof AbsListView) && v.getPaddingTop() >= 0) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), root, out);
        }
    }

    private static String fault(View v, View root) {
        // A view with zero width or height is reported first, since none of the later checks mean
        // anything for it.
        if (v.getWidth() == 0 || v.getHeight() == 0) return "0 px (" + v.getWidth() + "x" + v.getHeight() + ")";
        // This scrolls every scrolling ancestor so that the whole view is in view. Idling the
        // looper then lets the scroll and the layout it triggers take effect before the position
        // is read.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Rect in = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
        // The bounds must fit inside the window root. A view inside a horizontal scroller, a
        // RecyclerView or a ViewPager may lie past the edge, because a swipe brings it in.
        if (!new Rect(0, 0, root.getWidth(), root.getHeight()).contains(in) && !inScroller(v)) return "off the screen at " + in.toShortString();
        Rect shown = new Rect();
        // The visible part must be at least half the width the view could show within the window
        // from its left edge. For example, a view 200 px wide at x=260 in a 360 px root gives
        // min(200, 100) = 100, so at least 50 px must be visible.
        if (!v.getGlobalVisibleRect(shown) || shown.width() * 2 < Math.min(v.getWidth(), root.getWidth() - at[0])) {
            return "cut off by its parent at " + in.toShortString();
        }
        if (v.isClickable() || v instanceof EditText) {
            // The touch goes to the middle of the visible part, not of the whole view, so a view
            // that is partly clipped is tested where a finger would land on it.
            View hit = hit(root, shown.exactCenterX(), shown.exactCenterY());
            // A hit on a child of the control is accepted, because the touch still reaches the
            // control.
            if (hit != v && !isUnder(hit, v)) return "a touch reaches " + name(hit) + " instead";
        }
        return null;
    }

    private static boolean inScroller(View v) {
        // This walks up the parents while they are Views. The walk stops at the ViewRootImpl,
        // which is not a View.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof HorizontalScrollView || p instanceof RecyclerView || p instanceof ViewPager) return true;
        }
        return false;
    }

    private static boolean isUnder(View v, View ancestor) {
        // A null hit, where no view takes the touch, gives false, so the caller reports the touch
        // as reaching "nothing".
        for (Object p = v == null ? null : v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == ancestor) return true;
        }
        return false;
    }

    /** The view that takes a touch at (x, y) of the window, child order as ViewGroup dispatches (last drawn first). */
    public static View hit(View v, float x, float y) {
        // Invisible views take no touch, and neither does anything under them.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            List<View> order = new ArrayList<>();
            for (int i = 0; i < g.getChildCount(); i++) order.add(g.getChildAt(i));
            // The sort is stable, so children with equal Z keep their order. Walking the list
            // backwards then visits the highest Z first and, among equal Z, the child added last.
            order.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
            for (int i = order.size() - 1; i >= 0; i--) {
                View c = order.get(i);
                // This turns the point into the child's coordinates: it adds the parent's scroll
                // and subtracts the child's position and translation. Scale and rotation are not
                // taken into account.
                float cx = x + g.getScrollX() - c.getLeft() - c.getTranslationX();
                float cy = y + g.getScrollY() - c.getTop() - c.getTranslationY();
                if (cx < 0 || cy < 0 || cx >= c.getWidth() || cy >= c.getHeight()) continue;
                View h = hit(c, cx, cy);
                if (h != null) return h;
            }
        }
        // When no child takes the touch, the view itself takes it only if it is clickable,
        // long-clickable or an EditText.
        return v.isClickable() || v.isLongClickable() || v instanceof EditText ? v : null;
    }

    /** Lets the screen run its frames (a drawer sliding, a list scrolling) until it holds still, as a display drawing it does. */
    public static void settle(View root) {
        // The bitmap is at least 1x1, because createBitmap rejects a zero size when the root has
        // not been laid out yet.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // 30 frames of 16 ms move the clock forward about 480 ms. Drawing each frame drives the
        // animations that only advance on draw.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.draw(new Canvas(frame));
        }
    }

    /** A tap at the middle of the view, as the window gets it. */
    public static void tap(View v) {
        settle(v.getRootView());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Rect shown = new Rect();
        v.getGlobalVisibleRect(shown);
        // When nothing of the view is visible, the tap falls back to the middle of its full bounds
        // in the window.
        float x = shown.isEmpty() ? at[0] + v.getWidth() / 2f : shown.exactCenterX();
        float y = shown.isEmpty() ? at[1] + v.getHeight() / 2f : shown.exactCenterY();
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event is 50 ms after the down event, well short of a long press, so the gesture
        // counts as a tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle(root);
    }

    public static String name(View v) {
        if (v == null) return "nothing";
        // A resource id is shown by its entry name; a generated id is shown as its number.
        String id = v.getId() == View.NO_ID ? "" : "#" + (resourceId(v) ? v.getResources().getResourceEntryName(v.getId()) : v.getId());
        return v.getClass().getSimpleName() + id;
    }

    /** Each visible view: class, id, place and size in the window, text. */
    public static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        out.append(indent).append(name(v)).append(" @").append(at[0]).append(',').append(at[1])
                .append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        if (v.isClickable()) out.append(" [tap]");
        if (v instanceof TextView) out.append(" '").append(((TextView) v).getText()).append("'");
        out.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ", out);
        }
    }
}
