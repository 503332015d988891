package com.ralranix.agri.map.core.tile

/**
 * The osmdroid map expects implementations to also implement ITileSource.
 */
interface IMapTileSource {

 }
