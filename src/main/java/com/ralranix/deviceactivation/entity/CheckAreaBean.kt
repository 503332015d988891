/*
 * Pairs an area record with a mutable selection flag that defaults to false.
 */
package com.ralranix.deviceactivation.entity

import androidx.annotation.Keep
import com.ralranix.deviceactivation.network.bean.AreaInfo

@Keep
class CheckAreaBean(
    var areaBean: AreaInfo, var check: Boolean = false
)
