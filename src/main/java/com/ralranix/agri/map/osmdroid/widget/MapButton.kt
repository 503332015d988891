/*
 * Declares a map widget type that adds no members of its own.
 */
package com.ralranix.agri.map.osmdroid.widget

class MapButton : MapWidget {

}
