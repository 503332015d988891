/*
 * Lists hardware-to-mtKey pairs; the list starts empty, and its type rules out null.
 */
package com.ralranix.geomatics.cloud.model.firmware

class MtKey {
    var data: List<MtKeyHw> = ArrayList()

    data class MtKeyHw(var hardware:String="" , var mtKey:Int = -1)
}
