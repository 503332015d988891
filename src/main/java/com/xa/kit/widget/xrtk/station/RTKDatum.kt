package com.xa.kit.widget.xrtk.station

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The constructor keeps only icon; each subclass holds its iconId, title and desc.
 */
sealed class RTKDatum(@DrawableRes val icon: Int, @StringRes title: Int, @StringRes desc: Int) {
    abstract var iconId: Int
    abstract var title: Int
    abstract var desc: Int

}
