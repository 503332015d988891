/*
 * Pairs a hardware string with an mtKey; instances compare by value.
 */
package com.ralranix.geomatics.cloud.model.firmware

data class FirmwareKey(
                        var hardware:String = "",
                        var mtKey:Int = -1)
