package com.ralranix.nofly.model

/**
 * Body of every no-fly server response; [data] is null when the server has nothing to give.
 */
class NoFlyResult<T> {

    var data: T? = null
}
