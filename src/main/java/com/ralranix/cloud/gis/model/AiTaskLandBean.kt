/*
 * lands starts as an empty list; each Land's numbers default to zero and its text fields to null.
 */
package com.ralranix.cloud.gis.model

/**
 * The crops recognised in one AI task's area: each as its kind and its outline (WKT).
 */
class AiTaskLandBean {
    var taskName: String? = null
    var recognitionType: String? = null
    var lands: List<Land> = mutableListOf()

    class Land {
        var id: Int = 0
        var type: String? = null
        var area: Double = 0.0
        var geometry: String? = null
    }
}
