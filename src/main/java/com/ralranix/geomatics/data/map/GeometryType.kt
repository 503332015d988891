/*
 * Lists the shape kinds an overlay can draw and edit.
 */
package com.ralranix.geomatics.data.map

enum class GeometryType {
    POINT,
    LINE,
    POLYGON
}
