/*
 * Provides the one navigation action from the invoice list to the add screen, wrapping only the
 * action ID.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ralranix.deviceactivation.R;

public class InvoiceListFragmentDirections {
  private InvoiceListFragmentDirections() {
  }

  @NonNull
  @CheckResult
  public static NavDirections naviInvoiceToAdd() {
    return new ActionOnlyNavDirections(R.id.navi_invoice_to_add);
  }
}
