package com.ralranix.nofly.model

/**
 * A result of NoFly model for checking.
 */
class CheckResult(
    /**
     * A list of NoFly areas for alerting.
     */
    var areas: List<NoFlyArea>?
) {
    /**
     * Is safe to fly? false if [areas] is not empty.
     */
    val safe: Boolean
        get() = areas.isNullOrEmpty()
}
