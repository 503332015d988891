/*
 * Carries a possibly null KML file path, with the request code 10008 kept in its companion.
 */
package com.ralranix.geomatics.repository.interfaces

data class KMLFilePathEvent(val path: String?) {

    companion object {
        val KML_REQUEST_CODE = 10008

    }
}
