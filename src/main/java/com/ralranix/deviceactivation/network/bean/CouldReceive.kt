/*
 * Wraps one flag that stays false when not set.
 */
package com.ralranix.deviceactivation.network.bean

import androidx.annotation.Keep

/**
 * Whether the activated device may still receive its free insurance.
 */
@Keep
class CouldReceive(var could_receive: Boolean = false) {
    override fun toString(): String = "CouldReceive(could_receive=$could_receive)"
}
