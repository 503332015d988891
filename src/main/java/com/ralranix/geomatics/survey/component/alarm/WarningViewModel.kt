/*
 * ViewModel for WarningFragment; it declares no state or behaviour.
 */
package com.ralranix.geomatics.survey.component.alarm

import androidx.lifecycle.ViewModel

class WarningViewModel : ViewModel() {

}
