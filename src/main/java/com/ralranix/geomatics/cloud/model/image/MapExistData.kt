/*
 * Both flags are nullable Booleans, so a reply without them gives null rather than false.
 */
package com.ralranix.geomatics.cloud.model.image

/**
 * Which 3D products the image service holds for a task: the point cloud (LAZ) and its EPT tiles.
 */
class MapExistData {
    var hasLaz: Boolean? = null
    var hasEptTile: Boolean? = null

    override fun toString(): String = "MapExistData(hasLaz=$hasLaz, hasEptTile=$hasEptTile)"
}
