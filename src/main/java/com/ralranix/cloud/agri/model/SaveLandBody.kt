/*
 * Wraps a list of LandBean bounds with a version number that defaults to 4.
 */
package com.ralranix.cloud.agri.model

class SaveLandBody {
    var version = 4
    var bounds = mutableListOf<LandBean>()

}
