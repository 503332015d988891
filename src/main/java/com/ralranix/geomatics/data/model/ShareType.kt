/*
 * Maps integer share codes to localized labels, which are read from string resources once when the
 * enum is first loaded. getDescription compares the code against each constant's type in turn.
 */
package com.ralranix.geomatics.data.model

import com.xa.xdk.common.Res
import com.ralranix.geomatics.survey.R

enum class ShareType(var type: Int, var description: String) {
    SHARE(9, Res.getString(R.string.data_manager_share_tile)),
    SHARE_DELETE(10, Res.getString(R.string.data_manager_stop_sharing_tile)),
    TRANSFER(99, Res.getString(R.string.data_manager_transfer_tile));

    companion object {
        /**
         * For example, 10 returns the SHARE_DELETE label, while an unmatched code such as 5 keeps
         * the fallback unknown label.
         */
        fun getDescription(type: Int): String {
            var description = Res.getString(R.string.unknown)
            if (type == SHARE.type) {
                description = SHARE.description
            } else if (type == SHARE_DELETE.type) {
                description = SHARE_DELETE.description
            } else if (type == TRANSFER.type) {
                description = TRANSFER.description
            }
            return description
        }
    }
}
