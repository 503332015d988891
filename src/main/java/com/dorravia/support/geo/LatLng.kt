/*
 * Mutable latitude/longitude pair in degrees implementing ILatLng. The secondary constructor
 * copies the two coordinates of any ILatLng, and equality and hashing both work on the raw
 * doubles, so equal positions always hash alike.
 */
package com.dorravia.support.geo

/**
 * A geographic position: latitude and longitude in degrees, with no altitude.
 */
class LatLng(latitude: Double = 0.0, longitude: Double = 0.0) : ILatLng {

    private var lat: Double = latitude
    private var lng: Double = longitude

    /**
     * Copies the position of any ILatLng (a LatLngAlt loses its altitude).
     */
    constructor(latLng: ILatLng) : this(latLng.latitude, latLng.longitude)

    override fun getLatitude(): Double = lat

    override fun setLatitude(latitude: Double) {
        lat = latitude
    }

    override fun getLongitude(): Double = lng

    override fun setLongitude(longitude: Double) {
        lng = longitude
    }

    /**
     * Equal when both coordinates are the same doubles, compared like LatLngAlt does.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LatLng) return false
        // Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which
        // matches Double.hashCode in hashCode. Because the class is final, only another LatLng can
        // be equal.
        return lat.compareTo(other.lat) == 0 && lng.compareTo(other.lng) == 0
    }

    override fun hashCode(): Int = 31 * lat.hashCode() + lng.hashCode()

    override fun toString(): String = "{lat=$lat, lng=$lng}"
}
