/*
 * Maps numeric sensor status codes to localized text through Res.getString, with one table for the
 * optical-flow flag and one for the xsense device status. isFlowStatusOK reports whether a flow
 * flag equals 1. The fragment calls the two string functions only when the status is not 1, so the
 * text for code 1 is never reached from that path.
 */
package com.ralranix.geomatics.survey.component.more.senses

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res

object SensesContentHelper {

   /**
    * Codes 0x01 to 0x0d each have their own string. Any other code, including 0 and negatives,
    * goes to common_unknown_0x with the code in hex: 26 is passed as "1a", and -1 as "ffffffff".
    */
   fun flowStatusToString(status: Int): String {
        return when (status) {
              0x01 -> {
                Res.getString(R.string.opticalflow_status_01)
              }
              0x02 -> {
                Res.getString(R.string.opticalflow_status_02)
              }
              0x03 -> {
                Res.getString(R.string.opticalflow_status_03)
              }
              0x04 -> {
                Res.getString(R.string.opticalflow_status_04)
              }
              0x05 -> {
                Res.getString(R.string.opticalflow_status_05)
              }
              0x06 -> {
                Res.getString(R.string.opticalflow_status_06)
              }
              0x07 -> {
                Res.getString(R.string.opticalflow_status_07)
              }
              0x08 -> {
                Res.getString(R.string.opticalflow_status_08)
              }
              0x09 -> {
                Res.getString(R.string.opticalflow_status_09)
              }
              0x0a -> {
                Res.getString(R.string.opticalflow_status_0A)
              }
              0x0b -> {
                Res.getString(R.string.opticalflow_status_0B)
              }
              0x0c -> {
                Res.getString(R.string.opticalflow_status_0C)
              }
              0x0d -> {
                Res.getString(R.string.opticalflow_status_0D)
              }
              else ->
                Res.getString(R.string.common_unknown_0x,Integer.toHexString(status))
            }

    }

   /**
    * Codes 0x01 to 0x0b each have their own string. Any other code goes to common_unknown_0x with
    * the code as a decimal string, so 26 is passed as "26".
    */
   fun xsenseStatusToString(status: Int): String {

        return when (status) {
              0x01 -> {
                Res.getString(R.string.xsense_status_01)
              }
              0x02 -> {
                Res.getString(R.string.xsense_status_02)
              }
              0x03 -> {
                Res.getString(R.string.xsense_status_03)
              }
              0x04 -> {
                Res.getString(R.string.xsense_status_04)
              }
              0x05 -> {
                Res.getString(R.string.xsense_status_05)
              }
              0x06 -> {
                Res.getString(R.string.xsense_status_06)
              }
              0x07 -> {
                Res.getString(R.string.xsense_status_07)
              }
              0x08 -> {
                Res.getString(R.string.xsense_status_08)
              }
              0x09 -> {
                Res.getString(R.string.xsense_status_09)
              }
              0x0a -> {
                Res.getString(R.string.xsense_status_0A)
              }
              0x0b -> {
                Res.getString(R.string.xsense_status_0B)
              }
              else ->
                Res.getString(R.string.common_unknown_0x,status.toString())
            }

    }

    /**
     * Only a flag of 1 returns true; every other value, including 0, returns false.
     */
    fun isFlowStatusOK(status: Int): Boolean {
        return when (status) {
            0x01 -> {
                true
            }
            else -> false
        }
    }
}
