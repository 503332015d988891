/*
 * Declares an empty map widget interface with no members.
 */
package com.ralranix.agri.map.osmdroid.widget

interface MapWidget {

}
