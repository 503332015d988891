/*
 * Static factories for the two navigation actions from the add-invoice screen: vatintroduce and
 * vatprove. Each returns an ActionOnlyNavDirections with no arguments.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ralranix.deviceactivation.R;

public class AddInvoiceFragmentDirections {
  /**
   * Private, so the class is used only through its static factories.
   */
  private AddInvoiceFragmentDirections() {
  }

  @NonNull
  @CheckResult
  public static NavDirections naviInvoiceaddToVatintroduce() {
    return new ActionOnlyNavDirections(R.id.navi_invoiceadd_to_vatintroduce);
  }

  @NonNull
  @CheckResult
  public static NavDirections naviInvoiceaddToVatprove() {
    return new ActionOnlyNavDirections(R.id.navi_invoiceadd_to_vatprove);
  }
}
