// Stand-in for the unserved NewbieGuide library (com.app.hubert.guide): only what this app calls.
package com.app.hubert.guide.model

import android.view.View

/** One screen of a guide: the views it highlights, each with its options. */
class GuidePage private constructor() {

    internal val highlights = ArrayList<Pair<View, HighlightOptions>>()

    fun addHighLight(view: View, relativeGuide: RelativeGuide): GuidePage = apply {
        highlights.add(view to HighlightOptions.of(relativeGuide))
    }

    fun addHighLightWithOptions(view: View, options: HighlightOptions): GuidePage = apply {
        highlights.add(view to options)
    }

    companion object {
        @JvmStatic
        fun newInstance(): GuidePage = GuidePage()
    }
}
