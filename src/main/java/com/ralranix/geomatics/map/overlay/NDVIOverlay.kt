/*
 * Draws a list of bitmap tiles over an osmdroid map and lets the user wipe them away by
 * long-pressing and then dragging. setNDVITiles replaces the tile list, and draw places each tile
 * at the screen pixel of its tile coordinates after forcing the camera to the tiles' zoom.
 * onLongPress records the press point. The first ACTION_MOVE fixes a heading from the dominant
 * axis, and every move stores the finger position. draw and changeBitmapAlpha use that position to
 * skip or clear the part of each tile already passed, and ACTION_UP resets the heading so whole
 * tiles show again.
 */
package com.ralranix.geomatics.map.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import com.blankj.utilcode.util.LogUtils
import com.ralranix.agri.map.core.IMap
import com.ralranix.geomatics.map.bean.NDVITile
import com.ralranix.geomatics.map.interfaces.INDVIOverlay
import com.dorravia.support.geo.LatLng
import kotlin.math.abs
import kotlin.math.roundToInt
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class NDVIOverlay(private val map: IMap): OsmdroidBufferedOverlay(), INDVIOverlay {

    /**
     * Direction of the current wipe; NONE means no wipe is running, so tiles draw unchanged and a
     * long press may start a new wipe.
     */
    enum class HeadingEnum {
        DOWN,
        UP,
        RIGHT,
        LEFT,
        NONE
    }

    val paint: Paint = Paint()
    val rectPaint: Paint = Paint()

    /**
     * Replaced as a whole by setNDVITiles; the pixel math in draw, checkTileInScreen and
     * changeBitmapAlpha treats every tile as 256 pixels square.
     */
    var tileList: List<NDVITile> = ArrayList()
    /**
     * Set by a long press while heading is NONE and cleared on ACTION_UP; ACTION_MOVE is acted on
     * only while this is true.
     */
    var onTouchDown: Boolean = false
    var downX = 0f
    var downY = 0f
    /**
     * Last finger position from ACTION_MOVE, used as the cut line between hidden and visible tile
     * parts.
     */
    var currentMoveX = 0f
    var currentMoveY = 0f
    var heading = HeadingEnum.NONE
    var boundPoints: List<LatLng> = ArrayList()


    init {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true

        rectPaint.style = Paint.Style.STROKE
        rectPaint.isAntiAlias = true
        rectPaint.color = Color.YELLOW
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        LogUtils.d("draw start")

        tileList.forEach {
            val tileX = it.x
            val tileY = it.y
            val tileZoom = it.z


            // Tiles only match the screen at their own zoom level
            if (pj.zoomLevel.roundToInt() != tileZoom) {
                // The return inside forEach leaves draw itself, so no tile is drawn this frame.
                // Example: a projection zoom of 15.6 rounds to 16, so a tile with z 15 triggers
                // zoomTo(15.0) and a redraw request.
                map.camera.zoomTo(tileZoom.toDouble())
                map.invalidate()
                return
            }

            val screenRect=pj.screenRect
            // Passing null makes the projection allocate the Rect; its left and top are the tile's
            // top-left pixel.
            val map1 = pj.getPixelFromTile(tileX, tileY, null)

            LogUtils.d("draw tiles")
            LogUtils.d("heading:", heading)

            // Tiles with no corner on screen are not drawn.
            if (checkTileInScreen(screenRect, map1.left, map1.top)) {
                if(heading == HeadingEnum.NONE) {
                    canvas.drawBitmap(
                        it.tileBitmap,
                        map1.left.toFloat(),
                        map1.top.toFloat(),
                        paint
                    )
                }else{
                    // Each heading draws only tiles not fully passed by the finger. Example for
                    // DOWN with currentMoveY 300: the tile with top 0 ends at 256, so it is
                    // skipped. The tile with top 256 is drawn with its rows 256 to 299 cleared.
                    when(heading){
                        HeadingEnum.DOWN -> {
                            if(map1.top + 256 > currentMoveY){
                                canvas.drawBitmap(
                                    changeBitmapAlpha(it.tileBitmap, heading, map1.left, map1.top),
                                    map1.left.toFloat(),
                                    map1.top.toFloat(),
                                    paint
                                )
                            }

                        }
                        HeadingEnum.UP -> {
                            if(map1.top <  currentMoveY){
                                canvas.drawBitmap(
                                    changeBitmapAlpha(it.tileBitmap, heading, map1.left, map1.top),
                                    map1.left.toFloat(),
                                    map1.top.toFloat(),
                                    paint
                                )
                            }

                        }
                        HeadingEnum.RIGHT -> {
                            if(map1.left + 256 >  currentMoveX){
                                canvas.drawBitmap(
                                    changeBitmapAlpha(it.tileBitmap, heading, map1.left, map1.top),
                                    map1.left.toFloat(),
                                    map1.top.toFloat(),
                                    paint
                                )
                            }

                        }

                        HeadingEnum.LEFT -> {
                            // For LEFT, a tile is kept while its left edge is still left of the
                            // finger.
                            if(map1.left.toFloat() <  currentMoveX){
                                canvas.drawBitmap(
                                    changeBitmapAlpha(it.tileBitmap, heading, map1.left, map1.top),
                                    map1.left.toFloat(),
                                    map1.top.toFloat(),
                                    paint
                                )
                            }

                        }
                        else -> {
                            canvas.drawBitmap(
                                it.tileBitmap,
                                map1.left.toFloat(),
                                map1.top.toFloat(),
                                paint
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * Starts a wipe only when none is running. It returns false so the long press still reaches
     * other handlers.
     */
    override fun onLongPress(e: MotionEvent?, mapView: MapView?): Boolean {

        LogUtils.d("onLongPress")

        if(!isVisible) return false

        if(heading == HeadingEnum.NONE){
            onTouchDown = true
            e?.let {
                downX = it.x
                downY = it.y
            }
        }

        return false
    }

    /**
     * While visible, ACTION_UP always ends the wipe and is reported as handled. ACTION_MOVE is
     * handled only during a wipe, so other move handling is bypassed only then.
     */
    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {

        if(!isVisible) return false

        when(event?.action){
            MotionEvent.ACTION_UP ->{
                onTouchDown = false
                heading = HeadingEnum.NONE
                LogUtils.d("ACTION_UP")
                invalidate()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                LogUtils.d("ACTION_MOVE")
                if(onTouchDown){
                    currentMoveX = event.x
                    currentMoveY = event.y

                    // The first movement after a long press fixes the swipe direction
                    if(heading == HeadingEnum.NONE){

                        // Offsets are measured from the long-press point, not from the previous
                        // move.
                        val offsetX = event.x - downX
                        val offsetY = event.y - downY

                        LogUtils.d("offsetX:$offsetX")
                        LogUtils.d("offsetY:$offsetY")
                        // A move with zero offset leaves heading NONE, so a later move sets it
                        // instead.
                        if(abs(offsetX) > 0 || abs(offsetY) > 0) {
                            // Ties go horizontal. Examples: an offset of (5, -5) gives RIGHT, and
                            // (-3, -8) gives UP.
                            if (abs(offsetX) >= abs(offsetY)) {
                                heading = if (offsetX > 0) HeadingEnum.RIGHT else HeadingEnum.LEFT
                            } else {
                                heading = if (offsetY > 0) HeadingEnum.DOWN else HeadingEnum.UP
                            }
                        }
                    }
                    invalidate()
                    return true
                }
            }
        }


        return false
    }


    override var id: String = ""

    /*
    * Add NDVI Tiles
     **/
    override fun setNDVITiles(tiles: List<NDVITile>) {
        // The list is stored as given, and no redraw is requested here.
        tileList = tiles
    }

    override fun remove() {

    }

    /*
    * Dispose
    * */
    override fun dispose() {

    }

    /**
     * Maps to osmdroid's enabled flag. When it is false, touches are ignored and the base draw
     * skips this overlay.
     */
    override var isVisible: Boolean
        get() = isEnabled
        set(value) {super.setEnabled(value)}

    /**
     * Forwards to the map, unlike the empty invalidate in the base class.
     */
    override fun invalidate() {
        map.invalidate()
    }

    private fun checkTileInScreen(rect: Rect,  currentPointX:Int,  currentPointY:Int):Boolean{

        // True when the left or the right edge falls inside the screen horizontally. Example: with
        // a screen from 0 to 1080, a tile at left -100 ends at 156, so it passes.
        val boolX = (rect.left <= currentPointX && rect.right >= currentPointX) ||
                (rect.left <= currentPointX+256 && rect.right >= currentPointX+256)
        // Same check vertically, using the top and bottom edges.
        val boolY = (rect.top <= currentPointY && rect.bottom >= currentPointY) ||
                (rect.top <= currentPointY+256&& rect.bottom >= currentPointY+256)
        return boolX && boolY
    }

    // Makes the part of the tile already passed by the swipe fully transparent
    private fun changeBitmapAlpha(bitmap:Bitmap, heading: HeadingEnum, left:Int, top:Int): Bitmap {

        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)

        // Pixels are read row by row, so the pixel at row i and column j is at index i * w + j.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)


        when(heading){
            HeadingEnum.DOWN -> {
                // Only a tile crossed by the finger is changed. Other tiles fall through and come
                // back as an unmodified copy.
                if(currentMoveY > top && currentMoveY < top + 256) {
                    for (i in 0 until h) {
                        for (j in 0 until w) {
                            if (top + i < currentMoveY) {
                                // ANDing with 0x00FFFFFF zeroes the alpha byte and keeps the
                                // colour, which makes rows above the finger transparent.
                                pixels[i * w + j] = pixels[i * w + j] and 0x00FFFFFF
                            }
                        }
                    }
                }
            }
            HeadingEnum.UP ->{
                if(currentMoveY > top && currentMoveY < top + 256) {
                    for (i in 0 until h) {
                        for (j in 0 until w) {
                            // For UP, rows below the finger are cleared instead.
                            if (top + i > currentMoveY) {
                                pixels[i * w + j] = pixels[i * w + j] and 0x00FFFFFF
                            }
                        }
                    }
                }
            }
            HeadingEnum.RIGHT ->{
                if(currentMoveX > left && currentMoveX < left + 256) {
                    for (i in 0 until h) {
                        for (j in 0 until w) {
                            // For RIGHT, columns left of the finger are cleared. Each bitmap
                            // column counts as one screen pixel from the tile's left edge.
                            if (left + j < currentMoveX) {
                                pixels[i * w + j] = pixels[i * w + j] and 0x00FFFFFF
                            }
                        }
                    }
                }
            }
            HeadingEnum.LEFT ->{
                if(currentMoveX > left && currentMoveX < left + 256) {
                    for (i in 0 until h) {
                        for (j in 0 until w) {
                            // For LEFT, columns right of the finger are cleared.
                            if (left + j > currentMoveX) {
                                pixels[i * w + j] = pixels[i * w + j] and 0x00FFFFFF
                            }
                        }
                    }
                }
            }
            else -> return bitmap
        }

        // A new bitmap is built on each call, so the tile's own bitmap keeps its pixels for later
        // frames.
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }
}
