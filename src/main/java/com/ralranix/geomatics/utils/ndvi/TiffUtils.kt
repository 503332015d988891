/*
 * Reads the first image directory of the TIFF file at the tile's path and maps the first sample of
 * every pixel to a colour with NDVIToRGBMap.getRGBByNdvi. It writes the result back onto the same
 * NDVITile as a 2-D grid, a flat row-major array and an ARGB_8888 bitmap. Nothing is returned, and
 * a missing file or a caught IOException leaves the tile fields as they were.
 */
package com.ralranix.geomatics.utils.ndvi

import android.graphics.Bitmap

import com.ralranix.geomatics.map.bean.NDVITile

import java.io.File
import java.io.IOException

import mil.nga.tiff.TiffReader

object TiffUtils {
    fun readTiff(tile: NDVITile){
      try {
          val file = File(tile.path)
          if (file.exists()){
              val tiffImage = TiffReader.readTiff(file)!!
              val firstFileDirectory = tiffImage.fileDirectories[0]
              val rasters = firstFileDirectory.readRasters()
              val rowPixels = rasters.width
              val colPixels = rasters.height
              // rgb[y][x]: one row per raster line
              val rgb = Array(colPixels){
                  IntArray(rowPixels)
              }
              val rgbOne = IntArray(rowPixels*colPixels){
                  0
              }
              for (j in 0 until colPixels) {
                  for (i in 0 until rowPixels) {
                      val ndvi =  rasters.getPixel(i, j)[0].toFloat()
                      // Row-major offset: in a raster 4 pixels wide, pixel i=1 on row j=2 lands at
                      // 2*4+1 = 9, the layout createBitmap reads when the stride equals the width.
                      val index = j*rowPixels+i
                      val color =   NDVIToRGBMap.getRGBByNdvi(ndvi)
                      rgb[j][i] = color
                      rgbOne[index] = color
                  }
              }
              tile.width = rowPixels
              tile.height = colPixels
              tile.rgbOne = rgbOne
              tile.rgb = rgb
              tile.tileBitmap = Bitmap.createBitmap(rgbOne,rowPixels,colPixels,Bitmap.Config.ARGB_8888)
          }
      }catch (e: IOException) {
          e.printStackTrace()
      }
    }
}
