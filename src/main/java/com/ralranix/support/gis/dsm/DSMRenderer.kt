/*
 * Reads every height of a tile file with SimpleDSMFileReader, passes the heights through the
 * caller's Filter to get colours, and saves the square result as a PNG. The filter alone decides
 * the palette; the renderer only reads, builds the bitmap and writes the file.
 */
package com.ralranix.support.gis.dsm

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * Renders a DSM tile data file into a PNG, one pixel per height sample, with the colours a Filter
 * gives.
 */
class DSMRenderer {

    /**
     * Turns the heights of a tile (row by row from the north-west) into ARGB pixels; null renders
     * nothing.
     */
    interface Filter {
        fun filter(array: FloatArray, imageWidth: Int, imageHeight: Int): IntArray?
    }

    /**
     * Returns false, writing nothing, when the filter gives no pixels.
     */
    fun saveImage(dataFile: File, imageFile: File, filter: Filter): Boolean {
        val reader = SimpleDSMFileReader(dataFile)
        // use closes the reader even when reading throws.
        val heights = reader.use { it.readAll() }
        val size = reader.tileSize
        val pixels = filter.filter(heights, size, size) ?: return false
        // The filter must give at least size × size pixels, row by row, or createBitmap throws.
        val bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        try {
            // Missing parent directories are created first, so the output stream can open.
            imageFile.parentFile?.let { if (!it.exists()) it.mkdirs() }
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
        } finally {
            // recycle runs in finally and frees the pixel memory even when writing throws; the
            // exception still propagates.
            bitmap.recycle()
        }
        return true
    }
}
