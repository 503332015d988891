/*
 * Four start-point choices, A to D, in declaration order.
 */
package com.ralranix.geomatics.repository.model.land

enum class StartPointEnum {
    A, B, C, D

}
