/*
 * One kind of RTKDatum, holding integer icon, title and description ids.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

data class HighPrecisionCollectionDatum(
    var iconId: Int,
    var title: Int,
    var desc: Int
) : RTKDatum(iconId, title, desc)
