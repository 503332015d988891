/*
 * Lists three geometry kinds: point, line and polygon.
 */
package com.ralranix.geomatics.survey.map.overlay

enum class GeometryType {
    POINT,
    LINE,
    POLYGON
}
