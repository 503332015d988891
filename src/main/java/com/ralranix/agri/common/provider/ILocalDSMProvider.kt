/*
 * Contract that returns one Float from local DSM data at an ILatLng position.
 */
package com.ralranix.agri.common.provider

import com.dorravia.support.geo.ILatLng

interface ILocalDSMProvider {
    fun getLocalDSMPoint(position: ILatLng): Float
}
