/*
 * Carries the task entity whose land HD map should be shown.
 */
package com.ralranix.geomatics.survey.model.event

import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity

class ShowLandHDMapEvent(val task: TaskEntity)
