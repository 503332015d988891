/*
 * Provides the one navigation action from the device-detail screen to the web screen, wrapping
 * only the action ID.
 */
package com.ralranix.deviceactivation.ui.fragment.devicedetail;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ralranix.deviceactivation.R;

public class DeviceDetailFragmentDirections {
  private DeviceDetailFragmentDirections() {
  }

  @NonNull
  @CheckResult
  public static NavDirections naviDetailToWeb() {
    return new ActionOnlyNavDirections(R.id.navi_detail_to_web);
  }
}
