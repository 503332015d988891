/*
 * Callbacks that receive each converted fix, or an error code and message when a fix fails.
 */
package com.ralranix.agri.location

interface ILocationChangeListener {
     fun onLocationChange(location: Location)

     fun onGettingLocationFail(errorCode:Int,message:String)
}
