/*
 * Mutable holder of five Int fields, a 36-Double array M and a 4-Int array ROI.
 */
package com.ralranix.geomatics.repository.model.camera

class MultiMsg {
    var size: Int = 0
    var type: Int = 0
    var camera_id: Int = 0
    var sync: Int = 0
    var warpmode: Int = 0
    var M = DoubleArray(9 * 4)
    var ROI = IntArray(4)
}
