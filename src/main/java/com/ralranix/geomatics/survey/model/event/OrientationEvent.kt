/*
 * Carries an orientation value as a Float, and it is a var, so handlers can overwrite it.
 */
package com.ralranix.geomatics.survey.model.event

class OrientationEvent(var orientation: Float)
