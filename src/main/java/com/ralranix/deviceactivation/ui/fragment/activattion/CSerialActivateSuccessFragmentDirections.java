/*
 * Provides the one navigation action from the CSerial success screen to the web screen, as an
 * argument-free ActionOnlyNavDirections.
 */
package com.ralranix.deviceactivation.ui.fragment.activattion;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ralranix.deviceactivation.R;

public class CSerialActivateSuccessFragmentDirections {
  private CSerialActivateSuccessFragmentDirections() {
  }

  @NonNull
  @CheckResult
  public static NavDirections naviCserialSuccessToWeb() {
    return new ActionOnlyNavDirections(R.id.navi_cserial_success_to_web);
  }
}
