/*
 * Holds one map tile's x/y/z address and its pixel colours, both as a grid and as a flat array,
 * plus a bitmap and a path.
 */
package com.ralranix.geomatics.map.bean;

import android.graphics.Bitmap;

public class NDVITile {
    public int x;
    public int y;
    public int z;
    public int[][] rgb;
    public int[] rgbOne;
    public Bitmap tileBitmap;
    public int width=256;
    public int height=256;
    public String path;
    public NDVITile(){
        rgb = new int[width][height];
        // Arrays are sized once at 256 × 256 = 65536 cells, so later changes to width or height do
        // not resize them.
        rgbOne = new int[width * height];
    }
}
