/*
 * Draws a drag shadow from the bundled ic_device_uav_drag bitmap at reduced opacity, with the
 * touch point on its right edge.
 */
package com.ralranix.geomatics.survey.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.view.View

import com.ralranix.geomatics.survey.R

class UavDragShadowBuilder(v: View) : View.DragShadowBuilder(v) {

    private val img: Bitmap = BitmapFactory.decodeResource(v.resources, R.mipmap.ic_device_uav_drag)
    var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // An alpha of 204 out of 255 is 80% opacity.
        paint.alpha = 204
    }

    override fun onProvideShadowMetrics(size: Point, touch: Point) {
        val width = img.width
        val height = img.height
        size.set(width, height)
        // The touch point sits at the right edge, halfway down: a 100 by 60 bitmap gives (100,
        // 30), so the image trails to the left of the finger.
        touch.set(width, height / 2)
    }

    override fun onDrawShadow(canvas: Canvas) {
        canvas.drawBitmap(img, 0f, 0f, paint)
    }
}
