/*
 * Backing-field implementation of the return-home options, where each property only reads or
 * writes its private field. The defaults are index 0, an empty name, a default LatLng, zero height
 * and speed, and sonar off.
 */
package com.ralranix.geomatics.repository.model.route

import com.dorravia.support.geo.LatLng

class GoHomeOptionImpl : IGoHomeOption {

    private var _index = 0
    override var index: Int
        get() = _index
        set(value) {
            _index = value
        }


    private var _homeName: String = ""
    override var homeName: String?
        get() = _homeName
        set(value) {
            // A null name is stored as empty, so the getter never returns null even though the
            // type allows it.
            _homeName = value ?: ""
        }


    private var _homePoint: LatLng = LatLng()
    override var homePoint: LatLng
        get() = _homePoint
        set(value) {
            _homePoint = value
        }


    private var _height: Double = 0.0
    override var height: Double
        get() = _height
        set(value) {
            _height = value
        }


    private var _speed: Double = 0.0
    override var speed: Double
        get() = _speed
        set(value) {
            _speed = value
        }


    private var _isSonarEnabled: Boolean = false
    override var isSonarEnabled: Boolean
        get() = _isSonarEnabled
        set(value) {
            _isSonarEnabled = value
        }


}
