package com.ralranix.geomatics.survey.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a range of route lines, min..max, with two thumbs (start and end, in either order). Each
 * line is a tick on the track; lines already flown (setCompletedLines) are marked. When not left to
 * right, max is drawn on the left.
 */
public class AreaSeek extends View {

    public interface OnSeekBarChangeListener {
        void onStopTrackingTouch(AreaSeek seekBar);

        void onRangeChanged(AreaSeek seek, int start, int end);
    }

    private int min = 0;
    private int max = 0;
    private int start = 0;
    private int end = 0;
    private int[] completedLines;
    private boolean leftToRight = true;
    private OnSeekBarChangeListener listener;

    /** 0: none, 1: start thumb, 2: end thumb. */
    private int dragging = 0;

    private final float density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint completedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint startPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint endPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AreaSeek(Context context) {
        this(context, null);
    }

    public AreaSeek(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaSeek(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFE0E0E0);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setColor(0xFF1E88E5);
        rangePaint.setStrokeWidth(4 * density);
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(0xFF9E9E9E);
        tickPaint.setStrokeWidth(1 * density);
        completedPaint.setColor(0xFF43A047);
        completedPaint.setStrokeWidth(3 * density);
        startPaint.setColor(0xFF43A047);
        endPaint.setColor(0xFFE53935);
    }

    public void setMin(int min) {
        this.min = min;
        setStart(start);
        setEnd(end);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        setStart(start);
        setEnd(end);
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /** Clamped to min..max; a change is reported to the listener. */
    public void setStart(int start) {
        int value = clamp(start);
        if (value != this.start) {
            this.start = value;
            notifyRangeChanged();
        }
        invalidate();
    }

    /** Clamped to min..max; a change is reported to the listener. */
    public void setEnd(int end) {
        int value = clamp(end);
        if (value != this.end) {
            this.end = value;
            notifyRangeChanged();
        }
        invalidate();
    }

    public void setCompletedLines(int[] completedLines) {
        this.completedLines = completedLines;
        invalidate();
    }

    public void setLeftToRight(boolean leftToRight) {
        this.leftToRight = leftToRight;
        invalidate();
    }

    public boolean isLeftToRight() {
        return leftToRight;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private int clamp(int value) {
        int lo = Math.min(min, max);
        int hi = Math.max(min, max);
        return Math.max(lo, Math.min(hi, value));
    }

    private void notifyRangeChanged() {
        if (listener != null) {
            listener.onRangeChanged(this, start, end);
        }
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float left() {
        return getPaddingLeft() + thumbRadius();
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float xOf(int value) {
        if (max == min) {
            return left();
        }
        float fraction = (value - min) / (float) (max - min);
        if (!leftToRight) {
            fraction = 1 - fraction;
        }
        return left() + fraction * (right() - left());
    }

    private int valueAt(float x) {
        if (max == min || right() <= left()) {
            return min;
        }
        float fraction = (x - left()) / (right() - left());
        fraction = Math.max(0f, Math.min(1f, fraction));
        if (!leftToRight) {
            fraction = 1 - fraction;
        }
        return clamp(Math.round(min + fraction * (max - min)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferredHeight = (int) (40 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(preferredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(left(), cy, right(), cy, trackPaint);
        float tick = 6 * density;
        for (int v = Math.min(min, max); v <= Math.max(min, max); v++) {
            float x = xOf(v);
            canvas.drawLine(x, cy - tick, x, cy + tick, tickPaint);
        }
        if (completedLines != null) {
            for (int line : completedLines) {
                if (line < Math.min(min, max) || line > Math.max(min, max)) continue;
                float x = xOf(line);
                canvas.drawLine(x, cy - tick, x, cy + tick, completedPaint);
            }
        }
        canvas.drawLine(xOf(start), cy, xOf(end), cy, rangePaint);
        canvas.drawCircle(xOf(end), cy, thumbRadius(), endPaint);
        canvas.drawCircle(xOf(start), cy, thumbRadius(), startPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the start thumb.
                dragging = Math.abs(x - xOf(start)) <= Math.abs(x - xOf(end)) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(x);
                dragging = 0;
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        if (dragging == 1) {
            setStart(valueAt(x));
        } else if (dragging == 2) {
            setEnd(valueAt(x));
        }
    }
}
