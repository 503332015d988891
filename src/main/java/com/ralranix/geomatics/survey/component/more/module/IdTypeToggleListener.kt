/*
 * Each click cycles the owner's idType between 0 and 1 and redraws its summary text.
 */
package com.ralranix.geomatics.survey.component.more.module

import android.view.View

internal class IdTypeToggleListener(
    private val owner: DetailFragmentModule
) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.idType++
        owner.idType %= 2
        owner.updateIDText(owner.idType)
    }

}
