/*
 * Provides the one navigation action from the device-bind screen to its success screen, wrapping
 * only the action ID.
 */
package com.ralranix.deviceactivation.ui.fragment.devicebind;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ralranix.deviceactivation.R;

public class DeviceBindFragmentDirections {
  private DeviceBindFragmentDirections() {
  }

  @NonNull
  @CheckResult
  public static NavDirections naviBindToSuccess() {
    return new ActionOnlyNavDirections(R.id.navi_bind_to_success);
  }
}
