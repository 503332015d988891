/*
 * Carries a heading that LocationOverlay posts on Bus whenever the orientation changes or is
 * reset.
 */
package com.ralranix.geomatics.survey.component.task.map

class OrientationEvent(var orientation: Float)
