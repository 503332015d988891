package com.xa.kit.widget.xrtk.station

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Only icon is kept as a property; title and desc stay constructor parameters.
 */
sealed class RTKDatum(@DrawableRes val icon: Int, @StringRes title: Int, @StringRes desc: Int) {

}
