/*
 * Base bottom sheet that inflates a shared content layout and exposes its container view as
 * listContainer, which subclasses fill with rows once onViewCreated has run.
 */
package com.ralranix.geomatics.survey.component.flight.bottomsheet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.InfoBottomSheetBase

abstract class InfoBottomSheetSimple : InfoBottomSheetBase() {
    /**
     * Assigned only in onViewCreated, so subclasses must call super there before touching it.
     */
    lateinit var listContainer: LinearLayout

    override fun setContentView(): Int =
        R.layout.info_bottom_sheet_content_base

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listContainer = view.findViewById(R.id.container)
    }
}
