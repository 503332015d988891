/*
 * Provides the one navigation action from the PSerial success screen to the web screen, as an
 * argument-free ActionOnlyNavDirections.
 */
package com.ralranix.deviceactivation.ui.fragment.activattion;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ralranix.deviceactivation.R;

public class PSerialActivateSuccessFragmentDirections {
  private PSerialActivateSuccessFragmentDirections() {
  }

  @NonNull
  @CheckResult
  public static NavDirections naviPserialSuccessToWeb() {
    return new ActionOnlyNavDirections(R.id.navi_pserial_success_to_web);
  }
}
