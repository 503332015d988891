/*
 * Two nullable ids that the caller sets before sending.
 */
package com.ralranix.geomatics.cloud.model.image

/**
 * Body of the "create task map view" call: whose task's 3D map is asked for.
 */
class GetMap3D {
    var taskUuid: String? = null
    var userUuid: String? = null
}
