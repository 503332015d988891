// Stand-in for the unserved NewbieGuide library (com.app.hubert.guide): only what this app calls.
package com.app.hubert.guide.model

import android.view.View

/** Extras of one highlight: the hint placed beside it and what a tap on it does. */
class HighlightOptions private constructor(
    internal val relativeGuide: RelativeGuide?,
    internal val onClickListener: View.OnClickListener?
) {
    class Builder {
        private var relativeGuide: RelativeGuide? = null
        private var onClickListener: View.OnClickListener? = null

        fun setRelativeGuide(relativeGuide: RelativeGuide): Builder = apply { this.relativeGuide = relativeGuide }

        /** Called when the user taps the highlighted area. */
        fun setOnClickListener(listener: View.OnClickListener): Builder = apply { onClickListener = listener }

        fun build(): HighlightOptions = HighlightOptions(relativeGuide, onClickListener)
    }

    internal companion object {
        fun of(relativeGuide: RelativeGuide?) = HighlightOptions(relativeGuide, null)
    }
}
