/*
 * Bus payload carrying the overlay heading in degrees after each change.
 */
package com.ralranix.geomatics.map.overlay.location

class OrientationEvent(var orientation: Float)
