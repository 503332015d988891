package com.ralranix.support.gis.dsm

/**
 * Index of one DSM tile in the Web Mercator tile grid: column x, row y (from the north), level z.
 */
data class DSMTile(var x: Int = 0, var y: Int = 0, var z: Int = 0)
