/*
 * Pairs one built cell view with the column definition that refreshes it.
 */
package com.ralranix.geomatics.survey.view.row

import android.view.View

class ColumnCell(var columnDefine: ColumnDefine, var view: View)
