/*
 * Holds the icon, title and description for the low-precision collection entry.
 */
package com.xa.kit.widget.xrtk.station

data class LowPrecisionCollectionDatum(
    override var iconId: Int,
    override var title: Int,
    override var desc: Int
) : RTKDatum(iconId, title, desc)
