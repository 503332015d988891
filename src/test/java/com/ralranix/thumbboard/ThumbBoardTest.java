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
import com.xa.kit.widget.thumbboard.SectorThumbBoardView;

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
        board.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        List<Float> changes = new ArrayList<>();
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
        touch(board, MotionEvent.ACTION_MOVE, 560, 300);
        touch(board, MotionEvent.ACTION_MOVE, 300, 560);
        touch(board, MotionEvent.ACTION_UP, 300, 560);
        assertEquals(90f, changes.get(0), 0.01f);
        assertEquals(180f, changes.get(1), 0.01f);
        assertEquals(180f, stopped[0], 0.01f);
    }

    /** A drag the parent takes over (cancel, no up) lets go of the sector's handle: the next drag moves only its own handle. */
    @Test
    public void cancelledDragLetsGoOfTheSectorHandle() {
        Activity activity = StartScreen.open().activity();
        SectorThumbBoardView board = new SectorThumbBoardView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(board);
        board.measure(0, 0);
        board.layout(0, 0, board.getMeasuredWidth(), board.getMeasuredHeight());
        float c = board.getMeasuredWidth() / 2f;
        float r = 65 * activity.getResources().getDisplayMetrics().density + 0.5f;
        List<Float> starts = new ArrayList<>();
        board.onChanging((v, data) -> {
            starts.add(data.getValueStart());
            return Unit.INSTANCE;
        });
        // the start handle at 60 degrees, the end handle at 80 (clockwise from 12 o'clock)
        assertTrue(touch(board, MotionEvent.ACTION_DOWN, c + r * (float) Math.sin(Math.toRadians(60)), c - r * (float) Math.cos(Math.toRadians(60))));
        touch(board, MotionEvent.ACTION_CANCEL, c, c);
        assertTrue(touch(board, MotionEvent.ACTION_DOWN, c + r * (float) Math.sin(Math.toRadians(80)), c - r * (float) Math.cos(Math.toRadians(80))));
        touch(board, MotionEvent.ACTION_MOVE, c + r, c + r * 0.1f);
        assertEquals(1, starts.size());
        assertEquals(60f, starts.get(0), 0.01f);
    }
}
