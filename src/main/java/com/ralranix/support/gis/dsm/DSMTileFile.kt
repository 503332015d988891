/*
 * Plain holder for one tile's storage paths and grid position. isDataFileExist checks the disk on
 * every read and is false when no data file is set.
 */
package com.ralranix.support.gis.dsm

import java.io.File

/**
 * Where one DSM tile is kept on disk: its height data file and its rendered image, with the
 * latitude and longitude of the tile's north-west corner.
 */
class DSMTileFile {
    var originLat: Double = 0.0
    var originlng: Double = 0.0
    var z: Int = 0
    var x: Int = 0
    var y: Int = 0
    var dataFile: File? = null
    var imageFile: File? = null

    val isDataFileExist: Boolean
        get() = dataFile?.exists() == true

    override fun toString(): String = "DSMTileFile(z=$z, x=$x, y=$y, originLat=$originLat, originLng=$originlng)"
}
