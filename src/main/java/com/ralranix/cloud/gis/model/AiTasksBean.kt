/*
 * Holds a task count and the task list, which starts empty rather than null.
 */
package com.ralranix.cloud.gis.model

/**
 * The user's AI recognition tasks (work layers) of the day.
 */
class AiTasksBean {
    var total: Int = 0
    var list: List<NewAiTaskBean> = mutableListOf()
}
