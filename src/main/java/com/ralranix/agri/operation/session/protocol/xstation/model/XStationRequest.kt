/*
 * Holds the shared request url and an insertion-ordered parameter map that the XStation request
 * classes inherit.
 */
package com.ralranix.agri.operation.session.protocol.xstation.model

/**
 * Base of the XStation requests: the device path the request is for and its named parameters.
 * Subclasses serialize themselves with Gson, so both fields travel in the JSON body.
 */
open class XStationRequest(val url: String) {

    val params: MutableMap<String, Any> = linkedMapOf()

    fun addParam(key: String, value: Any) {
        // A repeated key replaces its earlier value but keeps its original position in the map.
        params[key] = value
    }
}
