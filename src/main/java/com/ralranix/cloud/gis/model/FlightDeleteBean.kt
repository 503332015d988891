/*
 * Declares an empty class that has no members of any kind.
 */
package com.ralranix.cloud.gis.model

class FlightDeleteBean
