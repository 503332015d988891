/*
 * Latitude and longitude pair; Serializable, so Java serialization can carry it.
 */
package com.ralranix.member.net.data

import java.io.Serializable

class CsPoint(var lat: Double, var lng: Double) : Serializable
