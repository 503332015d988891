/*
 * Provides the one navigation action from the PSerial activation screen to its success screen, as
 * an argument-free ActionOnlyNavDirections.
 */
package com.ralranix.deviceactivation.ui.fragment.activattion;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ralranix.deviceactivation.R;

public class PSerialActivateFragmentDirections {
  private PSerialActivateFragmentDirections() {
  }

  @NonNull
  @CheckResult
  public static NavDirections naviPserialActivateToSuccess() {
    return new ActionOnlyNavDirections(R.id.navi_pserial_activate_to_success);
  }
}
