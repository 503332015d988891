package com.ralranix.geomatics.survey.component.device

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The layout manager of the available-UAV list: a LinearLayoutManager with the orientation and
 * direction the list asks for.
 */
class UavListLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
