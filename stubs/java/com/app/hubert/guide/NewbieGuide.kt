// Stand-in for the unserved NewbieGuide library (com.app.hubert.guide): only what this app calls.
package com.app.hubert.guide

import androidx.fragment.app.Fragment
import com.app.hubert.guide.core.Builder

/** Entry point: `NewbieGuide.with(fragment)` starts building a guide shown over that fragment's activity. */
object NewbieGuide {
    @JvmStatic
    fun with(fragment: Fragment): Builder = Builder(fragment)
}
