/*
 * Provides the one navigation action from the scan-safe-code screen to the success screen,
 * wrapping only its action ID.
 */
package com.ralranix.deviceactivation.ui.fragment.activattion;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ralranix.deviceactivation.R;

public class ScanSafeCodeFragmentDirections {
  private ScanSafeCodeFragmentDirections() {
  }

  @NonNull
  @CheckResult
  public static NavDirections naviScansafeToSuccess() {
    return new ActionOnlyNavDirections(R.id.navi_scansafe_to_success);
  }
}
