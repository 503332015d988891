/*
 * Sealed set of loading states, each carrying a message. Loading and Fail also carry a tag, and
 * Fail carries an error code that defaults to 0.
 */
package com.ralranix.deviceactivation.entity

import androidx.annotation.Keep

@Keep
sealed class LoadState(val msg: String) {
    class Loading(msg: String = "",var tag:String="") : LoadState(msg)
    class Success(msg: String = "") : LoadState(msg)
    class Fail(msg: String,var code:Int=0,var tag:String="") : LoadState(msg)
    class NONE(msg: String = "") : LoadState(msg)
}
