package com.xa.kit.widget.xrtk.cors.model

/**
 * Rover position (degrees) from which a GGA sentence is built and reported to the caster.
 */
class GGAInfo(val lat: Double, val lng: Double)
