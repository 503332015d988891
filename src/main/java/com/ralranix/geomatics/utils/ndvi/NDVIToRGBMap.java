/*
 * Maps NDVI values to Android ARGB colours through two lookup tables: a finely graded table
 * indexed 0 to 256 via covertToIndex and getRGBByIndex, and a coarse 21-entry table via
 * covertToIndex2 and getRGBByIndex2. Each path scales an NDVI value in [-1, 1] to a table index
 * and clamps it. It then reads three ints at index*3 and packs them with Color.argb. Pure white
 * entries get alpha 0 and every other entry is fully opaque; the getRGBByNdvi methods chain the
 * two steps.
 */
package com.ralranix.geomatics.utils.ndvi;

import android.graphics.Color;

/**
 * Holds only static tables and methods; the tables are public and not final, so any write to them
 * changes every later lookup.
 */
public class NDVIToRGBMap {

    // Entries are r, g, b; pure white entries are drawn transparent
    public static int[] rgbMap2 = {
        167, 2, 38,
        175, 28, 60,
        171, 15, 49,
        179, 41, 71,
        183, 54, 82,
        187, 67, 93,
        191, 80, 104,
        195, 93, 115,
        199, 106, 126,
        255, 255, 255,
        117, 176, 145,
        104, 168, 135,
        91, 160, 125,
        78, 152, 115,
        65, 144, 105,
        52, 136, 95,
        39, 128, 85,
        26, 120, 75,
        13, 112, 65,
        0, 104, 55,
        255, 255, 255
    };

    // Entries are b, g, r; the last entry (index 256) is the transparent out-of-range color
    public static int[] rgbMap = {
        38, 2, 167,
        38, 4, 169,
        38, 6, 171,
        38, 8, 173,
        38, 9, 175,
        38, 11, 177,
        38, 13, 179,
        38, 15, 181,
        38, 17, 183,
        38, 19, 185,
        38, 21, 186,
        38, 23, 188,
        39, 24, 190,
        39, 26, 192,
        39, 28, 194,
        39, 30, 196,
        39, 32, 198,
        39, 33, 199,
        39, 34, 200,
        39, 36, 203,
        39, 39, 206,
        39, 40, 207,
        39, 41, 208,
        39, 44, 211,
        39, 47, 214,
        39, 48, 215,
        40, 49, 215,
        41, 52, 217,
        43, 56, 219,
        43, 57, 219,
        44, 59, 220,
        45, 62, 222,
        47, 65, 223,
        48, 68, 225,
        49, 70, 226,
        50, 72, 226,
        50, 73, 227,
        52, 76, 228,
        54, 80, 230,
        55, 82, 231,
        56, 85, 232,
        57, 87, 234,
        58, 89, 235,
        59, 91, 235,
        59, 92, 236,
        61, 95, 237,
        62, 99, 239,
        64, 101, 240,
        65, 104, 242,
        66, 106, 243,
        67, 109, 244,
        67, 110, 244,
        68, 111, 244,
        70, 115, 245,
        71, 118, 245,
        73, 121, 246,
        74, 124, 246,
        75, 126, 246,
        76, 129, 247,
        77, 130, 247,
        77, 132, 247,
        79, 135, 248,
        81, 139, 248,
        82, 142, 249,
        83, 144, 249,
        84, 147, 249,
        86, 149, 250,
        87, 152, 250,
        88, 154, 250,
        89, 157, 251,
        90, 159, 251,
        91, 162, 251,
        93, 164, 252,
        93, 166, 252,
        94, 167, 252,
        95, 170, 252,
        97, 174, 253,
        99, 176, 253,
        101, 178, 253,
        102, 180, 253,
        104, 182, 253,
        106, 184, 253,
        107, 186, 253,
        109, 188, 253,
        110, 190, 253,
        112, 192, 253,
        114, 194, 253,
        115, 196, 253,
        117, 198, 253,
        118, 199, 254,
        119, 200, 254,
        121, 202, 254,
        123, 205, 254,
        125, 208, 254,
        127, 210, 254,
        129, 212, 254,
        130, 213, 254,
        132, 215, 254,
        133, 217, 254,
        135, 219, 254,
        137, 221, 254,
        138, 223, 254,
        140, 225, 254,
        142, 226, 254,
        144, 227, 254,
        146, 228, 254,
        147, 229, 254,
        149, 230, 254,
        152, 232, 254,
        154, 233, 254,
        156, 234, 254,
        159, 236, 254,
        161, 237, 254,
        163, 238, 254,
        165, 239, 254,
        167, 240, 255,
        169, 242, 255,
        171, 243, 255,
        173, 244, 255,
        175, 245, 255,
        177, 247, 255,
        178, 247, 255,
        179, 248, 255,
        181, 249, 255,
        184, 251, 255,
        187, 253, 255,
        189, 254, 255,
        189, 254, 254,
        188, 254, 253,
        187, 254, 252,
        185, 253, 251,
        183, 252, 249,
        181, 252, 248,
        179, 251, 246,
        177, 251, 245,
        175, 250, 243,
        173, 249, 242,
        171, 249, 240,
        169, 248, 239,
        167, 247, 237,
        165, 247, 236,
        163, 246, 234,
        161, 246, 233,
        158, 245, 231,
        156, 244, 230,
        154, 244, 228,
        152, 243, 227,
        150, 242, 225,
        148, 242, 224,
        147, 241, 223,
        146, 241, 222,
        144, 240, 221,
        141, 240, 218,
        138, 239, 216,
        137, 238, 214,
        136, 237, 212,
        135, 236, 210,
        133, 235, 208,
        132, 234, 206,
        131, 233, 204,
        129, 233, 202,
        128, 232, 200,
        127, 231, 198,
        126, 230, 196,
        124, 229, 194,
        123, 228, 192,
        122, 227, 190,
        120, 227, 188,
        119, 226, 186,
        118, 225, 184,
        117, 224, 182,
        115, 223, 180,
        114, 222, 178,
        113, 221, 176,
        111, 221, 174,
        110, 220, 172,
        109, 219, 170,
        108, 218, 168,
        107, 217, 166,
        106, 216, 164,
        106, 215, 161,
        105, 214, 159,
        105, 214, 158,
        105, 213, 156,
        105, 211, 152,
        104, 210, 149,
        104, 208, 146,
        104, 207, 144,
        103, 206, 141,
        103, 205, 139,
        103, 204, 136,
        102, 203, 134,
        102, 202, 131,
        102, 201, 129,
        102, 200, 126,
        101, 199, 124,
        101, 198, 121,
        101, 196, 119,
        101, 195, 116,
        100, 194, 114,
        100, 193, 111,
        100, 192, 109,
        99, 191, 106,
        99, 190, 104,
        99, 189, 101,
        98, 187, 98,
        97, 186, 95,
        97, 184, 92,
        96, 183, 90,
        95, 181, 87,
        94, 180, 84,
        94, 179, 81,
        93, 177, 78,
        92, 176, 75,
        92, 175, 73,
        91, 174, 71,
        90, 172, 67,
        89, 170, 63,
        88, 168, 60,
        88, 167, 57,
        87, 166, 54,
        86, 164, 51,
        85, 163, 48,
        85, 161, 45,
        84, 160, 42,
        83, 158, 39,
        83, 157, 36,
        82, 155, 33,
        81, 154, 30,
        80, 153, 27,
        79, 151, 26,
        78, 149, 24,
        77, 147, 23,
        76, 145, 22,
        76, 143, 21,
        75, 141, 20,
        74, 140, 19,
        73, 138, 18,
        72, 136, 17,
        71, 134, 16,
        70, 132, 15,
        69, 130, 14,
        68, 128, 13,
        67, 126, 12,
        66, 125, 11,
        65, 123, 10,
        64, 122, 10,
        64, 121, 9,
        62, 118, 8,
        61, 115, 6,
        60, 113, 5,
        59, 111, 4,
        58, 110, 3,
        57, 108, 2,
        56, 106, 1,
        55, 104, 0,
        255, 255, 255
    };

    /**
     * Scales [-1, 1] linearly onto 0..255 with factor 127.5 (half of 255) and Math.round, which
     * rounds half up: -1 gives 0, 0 gives round(127.5) = 128, 0.5 gives round(191.25) = 191, and 1
     * gives 255.
     */
    public static int covertToIndex(float ndvi){

        // Values outside [-1, 1] map to the transparent entry
        if(!(ndvi>=-1.0f && ndvi<=1.0f)){
            return 256;
        }
        // NaN fails both comparisons in the range check, so it also takes the transparent entry
        // above.
        int index  = Math.round((ndvi+1.0f)*127.5f);

        // Keeps the result inside 0..255 whatever float rounding yields at the ends, so index 256
        // is reached only through the out-of-range branch.
        if(index<0){
            return 0;
        }
        if(index>255){
            return 255;
        }
        return index;
    }

    /**
     * Accepts any int: values below 0 or above 256 are clamped to the ends, so -5 reads the first
     * entry and 300 reads the transparent last one.
     */
    public static int getRGBByIndex(int index){

        if(index<0){
            index = 0;
        }
        if(index>256){
            index=256;
        }

        // Each colour takes three ints, so entry i starts at i*3, and the reads go b, g, r to give
        // Color.argb its red, green and blue. Example: index 0 reads b=38, g=2, r=167 and returns
        // argb(255, 167, 2, 38).
        int b = rgbMap[index*3 + 0];
        int g = rgbMap[index*3 + 1];
        int r = rgbMap[index*3 + 2];

        int a;

        // Only an exact 255, 255, 255 triple is transparent; near-white entries stay opaque.
        if(r==255 && g==255 && b ==255){
            a = 0;
        }else{
            a = 255;
        }
        return Color.argb(a,r,g,b);
    }

    public static int getRGBByNdvi(float ndvi){
        return getRGBByIndex(covertToIndex(ndvi));
    }

    /**
     * Uses the same scheme on rgbMap2 with factor 10: -1 gives 0, 0 gives 10 and 1 gives 20. An
     * input of -0.1 gives round(9.0) = 9, which is a white entry. Out-of-range or NaN input
     * returns 20, the other white entry, so both cases draw transparent.
     */
    public static int covertToIndex2(float ndvi){
        if(!(ndvi>=-1.0f && ndvi<=1.0f)){
            return 20;
        }
        int index  = Math.round((ndvi+1.0f)*10);

        if(index<0){
            return 0;
        }
        if(index>20){
            return 20;
        }
        return index;
    }

    /**
     * Clamps to 0..20 and reads r, g, b in that order to match rgbMap2's layout. Example: index 10
     * gives argb(255, 117, 176, 145).
     */
    public static int getRGBByIndex2(int index){

        if(index<0){
            index = 0;
        }
        if(index>20){
            index=20;
        }

        int r = rgbMap2[index*3 + 0];
        int g = rgbMap2[index*3 + 1];
        int b = rgbMap2[index*3 + 2];

        int a;

        // Same transparency rule as getRGBByIndex, so only indices 9 and 20 come out with alpha 0.
        if(r==255 && g==255 && b ==255){
            a = 0;
        }else{
            a = 255;
        }
        return Color.argb(a,r,g,b);
    }

    public static int getRGBByNdvi2(float ndvi){
        return getRGBByIndex2(covertToIndex2(ndvi));
    }


}
