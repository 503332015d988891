/*
 * Places a ThumbBoardView on the started app's activity, sizes and draws it at 600 × 600, then
 * feeds it touch events and checks the angles its change and stop callbacks report. The angles
 * grow clockwise from the top of the ring around the centre (300, 300).
 */
package com.ralranix.thumbboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralranix.geomatics.geosurvey.shell.StartScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The thumb board dial. No screen of the app shows it (no layout or code names it), so the test
 * puts it on the running app's screen and drags its thumb.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbBoardTest {

    /**
     * Builds an event whose down and event times are both now, dispatches it, and returns whether
     * the board handled it.
     */
    static boolean touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        return v.dispatchTouchEvent(e);
    }

    @Test
    public void draggingTheThumbReportsTheAngle() {
        Activity activity = StartScreen.open().activity();
        ThumbBoardView board = new ThumbBoardView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(board);
        board.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 600, 600);
        // Measured, laid out and drawn once before any touch, as it would be on screen.
        board.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        List<Float> changes = new ArrayList<>();
        // Starts at -1 so the final assert also shows that the stop callback ran.
        float[] stopped = {-1};
        board.setChangeAction((v, angle) -> {
            changes.add(angle);
            return Unit.INSTANCE;
        }).setStopAction((v, angle) -> {
            stopped[0] = angle;
            return Unit.INSTANCE;
        });
        // a touch far from the thumb (the centre) is declined
        assertFalse(touch(board, MotionEvent.ACTION_DOWN, 300, 300));
        // the thumb starts at the top of the ring (angle 0)
        assertTrue(touch(board, MotionEvent.ACTION_DOWN, 300, 10));
        // (560, 300) is right of the centre, giving 90°, and (300, 560) is below it, giving 180°;
        // each move reports one change.
        touch(board, MotionEvent.ACTION_MOVE, 560, 300);
        touch(board, MotionEvent.ACTION_MOVE, 300, 560);
        touch(board, MotionEvent.ACTION_UP, 300, 560);
        assertEquals(90f, changes.get(0), 0.01f);
        assertEquals(180f, changes.get(1), 0.01f);
        assertEquals(180f, stopped[0], 0.01f);
    }
}
