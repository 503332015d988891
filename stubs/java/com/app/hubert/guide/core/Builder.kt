// Stand-in for the unserved NewbieGuide library (com.app.hubert.guide): only what this app calls.
package com.app.hubert.guide.core

import androidx.fragment.app.Fragment
import com.app.hubert.guide.model.GuidePage

/** Collects a guide's label and pages; [build] gives the [Controller] that shows them. */
class Builder internal constructor(private val fragment: Fragment) {
    private var label: String = ""
    private val pages = ArrayList<GuidePage>()

    /** The name under which the guide records that it has been shown (it then shows only once). */
    fun setLabel(label: String): Builder = apply { this.label = label }

    fun addGuidePage(page: GuidePage): Builder = apply { pages.add(page) }

    fun build(): Controller = Controller(fragment, label, pages.toList())
}
