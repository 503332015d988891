/*
 * A polled progress reply. A missing status defaults to 0, which counts as still running. stage
 * holds a name and a percent, and either may be null.
 */
package com.ralranix.geomatics.cloud.model.image

/**
 * Progress of an export task: status 5 done (pictureUrl is set), 4 failed, else still running.
 */
class ExportTaskPicture {
    var taskId: String? = null
    var status: Int = 0
    var pictureUrl: String? = null
    var stage: Stage? = null

    class Stage {
        var name: String? = null

        /**
         * Percent of the export done, 0..100.
         */
        var progressRate: Float? = null

        override fun toString(): String = "Stage(name=$name, progressRate=$progressRate)"
    }

    override fun toString(): String {
        return "ExportTaskPicture(taskId=$taskId, status=$status, pictureUrl=$pictureUrl, stage=$stage)"
    }
}
