/*
 * Base for simple fragments that hold a Uav, which must be assigned before it is first read.
 */
package com.ralranix.geomatics.survey.base

import com.ralranix.geomatics.survey.model.uav.Uav

abstract class UavFragment : BaseSimpleFragment() {

    lateinit var uav: Uav

}
