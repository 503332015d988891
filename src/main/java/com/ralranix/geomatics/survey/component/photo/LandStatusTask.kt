/*
 * Fetches the land's cloud state by guid and reconciles the fragment's land record with it, in two
 * steps that both compare the integer state values by order. First, a SURVEY or FLIGHT cloud state
 * is promoted to FLIGHT_COMPLETE once local work has begun past LOCAL_START. Then the local state
 * is raised to match the cloud state, and each change is saved through
 * LandUtils.updateLandRawData.
 */
package com.ralranix.geomatics.survey.component.photo

import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.geomatics.cloud.GeoApiHelp
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.survey.model.land.LandUtils
import com.ralranix.geomatics.utils.executor.SimpleTask

class LandStatusTask(private val fragment: PhotosCopyFragment, private val guid: String) :
    SimpleTask<Int>() {

    override fun run(): Int {
       return LandUtils.getLandState(guid)
    }

    override fun onSuccess(result: Int) {
        super.onSuccess(result)
        // The fetched value is stored before the checks, so both steps below read the cloud state,
        // possibly as promoted by the first step.
        fragment.land.cloudStatus = result
        if ((fragment.land.cloudStatus == LandCloudState.SURVEY.state || fragment.land.cloudStatus == LandCloudState.FLIGHT.state)
            && fragment.land.localStatus > LandLocalState.LOCAL_START.state) {
            fragment.land.cloudStatus = LandCloudState.FLIGHT_COMPLETE.state
            LandUtils.updateLandRawData(fragment.land)
            AppExecutors.NETWORK_IO.execute {
                try {
                    // Errors from this server call are only printed, so the FLIGHT_COMPLETE state
                    // already saved locally stays in place even if finishSurvey fails.
                    GeoApiHelp.finishSurvey(fragment.land.guid, fragment.land.photoCount, "")
                }catch(e : Exception) {
                    e.printStackTrace()
                }
            }
        }
        if(fragment.land.cloudStatus > LandCloudState.FLIGHT_COMPLETE.state) {
            if (fragment.land.localStatus < LandLocalState.LOCAL_UPLOAD.state) {
                fragment.land.localStatus = LandLocalState.LOCAL_UPLOAD.state
                LandUtils.updateLandRawData(fragment.land)
            }
        }else if(fragment.land.cloudStatus > LandCloudState.FLIGHT.state){
            if(fragment.land.localStatus == LandLocalState.LOCAL_START.state){
                fragment.land.localStatus = LandLocalState.LOCAL_SURVEY.state
                LandUtils.updateLandRawData(fragment.land)
            }
        }
    }

    override fun onError(error: Throwable) {

    }

}
