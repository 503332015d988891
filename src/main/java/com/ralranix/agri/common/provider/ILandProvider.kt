/*
 * Contract that maps a containerLandFieldGuid string to a LandBean, or to null.
 */
package com.ralranix.agri.common.provider

import com.ralranix.cloud.agri.model.LandBean

interface ILandProvider {
     fun getLand(containerLandFieldGuid: String): LandBean?
}
