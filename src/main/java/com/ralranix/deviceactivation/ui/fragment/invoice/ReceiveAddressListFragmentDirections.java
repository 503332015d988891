/*
 * Provides the one navigation action from the receive-address list to the add screen, wrapping
 * only its action ID.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ralranix.deviceactivation.R;

public class ReceiveAddressListFragmentDirections {
  private ReceiveAddressListFragmentDirections() {
  }

  @NonNull
  @CheckResult
  public static NavDirections naviAddressToAdd() {
    return new ActionOnlyNavDirections(R.id.navi_address_to_add);
  }
}
