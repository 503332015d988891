/*
 * Sealed login states that each carry a code: ReLogin defaults to 4304 and NONE defaults to 0.
 */
package com.ralranix.deviceactivation.entity

import androidx.annotation.Keep

@Keep
sealed class LoginState(val httpCode: Int) {
    class ReLogin(httpCode: Int = 4304) : LoginState(httpCode)
    class NONE(httpCode: Int = 0) : LoginState(httpCode)
}
