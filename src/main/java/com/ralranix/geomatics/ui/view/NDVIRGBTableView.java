/*
 * Draws a horizontal color bar from NDVIToRGBMap in the top half of the view, one cell per index
 * from 0 to 255. Tick marks and value labels sit below the bar at five indices. onDraw spreads the
 * cells over the width minus a 16-pixel margin on each side.
 */
package com.ralranix.geomatics.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralranix.geomatics.utils.ndvi.NDVIToRGBMap;

public class NDVIRGBTableView extends View {
    Paint paint = new Paint();
    Paint scalePaint = new Paint();
    Paint textPaint = new Paint();
    private static final int OFFSET = 16;
    private static final float rgbSize = 256.0f;

    public NDVIRGBTableView(Context context) {
        super(context);
        intPaint();
    }

    public NDVIRGBTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = 0;
        int width = getWidth() - OFFSET * 2;
        int height = getHeight();
        float y1 = 0, y2 = height / 2.0f;
        // Cell width in pixels. For example, a view 544 wide leaves 512, so scale is 2 and the
        // loop draws cells 0 to 255 from x 16 to 528.
        float scale = width / rgbSize;
        for (float x1 = OFFSET; x1 < width + OFFSET; x1 += scale) {

            // These five indices get ticks, labelled by convert2 as -1, -0.5, 0, 0.5 and 1. Each
            // tick sits at the center of its cell.
            if (count == 0 || count == 255 || count == 127 || count == 63 || count == 191) {
                drawScale(canvas, scale / 2.0f + x1, y2, count);
            }

            paint.setColor(NDVIToRGBMap.getRGBByIndex(count));
            float x2 = x1 + scale;
            canvas.drawRect(x1, y1, x2, y2, paint);
            count++;
        }
    }

    /**
     * Draws a 12-pixel tick down from the bar's lower edge, then the centered label with its
     * baseline 50 pixels below that edge.
     */
    private void drawScale(Canvas canvas, float x1, float y1, int index) {
        canvas.drawLine(x1, y1, x1, y1 + 12, scalePaint);
        String strvalue = convert2(index);
        if (strvalue != null) {
            textPaint.measureText(strvalue);
            canvas.drawText(strvalue, x1, y1 + 50, textPaint);
        }
    }

    private void intPaint() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        scalePaint.setAntiAlias(true);
        scalePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        scalePaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28.0f);
        textPaint.setColor(Color.BLACK);
    }

    private String convert(int value) {
        switch (value) {
            case 0:
                return "-1";
            case 4:
                return "-0.5";
            case 9:
                return "0";
            case 14:
                return "0.5";
            case 19:
                return "1";

        }
        return null;
    }

    /**
     * Maps the five tick indices to label text from -1 to 1; every other index returns null.
     */
    private String convert2(int value) {
        switch (value) {
            case 0:
                return "-1";
            case 63:
                return "-0.5";
            case 127:
                return "0";
            case 191:
                return "0.5";
            case 255:
                return "1";

        }
        return null;
    }
}
