/*
 * Keeps an off-screen ARGB_8888 bitmap the size of a given rectangle, together with a canvas that
 * callers draw into. It then copies that bitmap onto a target canvas as it is, shifted, or scaled.
 * getCanvas stays null until rebuildCache has run. clear wipes the pixels but keeps the bitmap,
 * and release recycles it.
 */
package com.ralranix.agri.map.osmdroid.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class RendererCache {

    private Canvas cacheCanvas;
    private Bitmap bitmap;

    private int layoutWidth;
    private int layoutHeight;

    //原点偏移
    private int left = 0,
                top = 0;
    private static final Paint _paint = new Paint();

    public RendererCache(){
    }

    /**
     * Drops the canvas before recycling the bitmap it wraps, so afterwards getCanvas returns null
     * and the renderer methods draw nothing.
     */
    public void release() {
        if (cacheCanvas != null)
            cacheCanvas = null;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void clear() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    /**
     * A null bound throws here, and a zero-width or zero-height bound fails inside
     * Bitmap.createBitmap, which rejects non-positive sizes.
     */
    public void rebuildCache(Rect bound){
        if (bound == null) throw new RuntimeException("bound is null");
        // Recycles any earlier bitmap before the new size replaces it, instead of leaving it for
        // the garbage collector.
        release();
        int w = bound.width(), h = bound.height();

        layoutWidth = w;
        layoutHeight = h;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(bitmap);
        // The inverse of the (left, top) position that renderer draws the bitmap at, so cache
        // coordinates line up with target coordinates.
        cacheCanvas.translate(-left, -top);//原点偏移
    }

    int getLayoutHeight(){ return layoutHeight; }
    int getLayoutWidth(){ return layoutWidth;}

    public Canvas getCanvas(){ return cacheCanvas; }

    public void renderer(Canvas canvas){
        if(bitmap != null){
            canvas.drawBitmap(bitmap, left, top, _paint);
        }
    }
    /**
     * 本质是在cache中画图，然后移动
     */
    public void renderer(Canvas canvas,int offsetX,int offsetY){
        if(bitmap != null){
            canvas.drawBitmap(bitmap,left+offsetX,top+offsetY,_paint);
        }
    }

    public void renderer(Canvas canvas, int offsetX, int offsetY, float scale){
        if(cacheCanvas != null) {
            // Scales the target canvas around the drawn position for this draw only, leaving the
            // cache canvas matrix untouched.
            int saveCount = canvas.save();
            canvas.scale(scale, scale, left + offsetX, top + offsetY);
            // rebuildCache sets cacheCanvas and bitmap together and release clears both, so this
            // guard and the inner bitmap check agree.
            renderer(canvas, offsetX, offsetY);
            canvas.restoreToCount(saveCount);
        }
    }

}
