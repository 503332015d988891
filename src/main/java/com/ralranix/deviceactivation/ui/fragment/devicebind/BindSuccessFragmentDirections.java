/*
 * Provides the one navigation action from the bind-success screen back to home, wrapping only its
 * action ID with no arguments.
 */
package com.ralranix.deviceactivation.ui.fragment.devicebind;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ralranix.deviceactivation.R;

public class BindSuccessFragmentDirections {
  private BindSuccessFragmentDirections() {
  }

  @NonNull
  @CheckResult
  public static NavDirections naviBindsuccessToHome() {
    return new ActionOnlyNavDirections(R.id.navi_bindsuccess_to_home);
  }
}
