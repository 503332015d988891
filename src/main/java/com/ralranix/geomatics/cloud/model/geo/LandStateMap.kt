/*
 * Pairs a uuid string with an integer es_stage as an immutable data-class value.
 */
package com.ralranix.geomatics.cloud.model.geo

data class LandStateMap(
    val uuid:String,
    val es_stage:Int
)
