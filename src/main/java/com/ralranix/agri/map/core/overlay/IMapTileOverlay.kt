/*
 * Empty interface that declares no members, so it can serve only as a type marker.
 */
package com.ralranix.agri.map.core.overlay

interface IMapTileOverlay{

}
