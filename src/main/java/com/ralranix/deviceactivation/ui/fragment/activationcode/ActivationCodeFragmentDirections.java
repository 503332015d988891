/*
 * Static factories for the navigation actions leaving the activation-code screen, toward about,
 * pactivate and cactivate. Each returns an ActionOnlyNavDirections that carries only the action ID
 * and no arguments.
 */
package com.ralranix.deviceactivation.ui.fragment.activationcode;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ralranix.deviceactivation.R;

public class ActivationCodeFragmentDirections {
  /**
   * Private, so the class is used only through its static factories.
   */
  private ActivationCodeFragmentDirections() {
  }

  @NonNull
  @CheckResult
  public static NavDirections naviCodeToAbout() {
    return new ActionOnlyNavDirections(R.id.navi_code_to_about);
  }

  @NonNull
  @CheckResult
  public static NavDirections naviCodeToPactivate() {
    return new ActionOnlyNavDirections(R.id.navi_code_to_pactivate);
  }

  @NonNull
  @CheckResult
  public static NavDirections naviCodeToCactivate() {
    return new ActionOnlyNavDirections(R.id.navi_code_to_cactivate);
  }
}
