/*
 * Static factories for the three navigation actions from the CSerial activation screen: to plan,
 * scan and success. Each wraps only an action ID in ActionOnlyNavDirections, with no arguments.
 */
package com.ralranix.deviceactivation.ui.fragment.activattion;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ralranix.deviceactivation.R;

public class CSerialActivateFragmentDirections {
  /**
   * Private, so the class is used only through its static factories.
   */
  private CSerialActivateFragmentDirections() {
  }

  @NonNull
  @CheckResult
  public static NavDirections naviCserialActivateToPlan() {
    return new ActionOnlyNavDirections(R.id.navi_cserial_activate_to_plan);
  }

  @NonNull
  @CheckResult
  public static NavDirections naviCserialActivateToScan() {
    return new ActionOnlyNavDirections(R.id.navi_cserial_activate_to_scan);
  }

  @NonNull
  @CheckResult
  public static NavDirections naviCserialActivateToSuccess() {
    return new ActionOnlyNavDirections(R.id.navi_cserial_activate_to_success);
  }
}
