/*
 * Maps the share operation codes 9, 10 and 99 to localized titles, which are read through
 * Res.getString when the enum class initializes; getDescription returns the unknown string for any
 * other code.
 */
package com.ralranix.member.net.share

import com.xa.xdk.common.Res
import com.ralranix.member.R

/**
 * 云分享
 */
enum class ShareType(
    /**分享状态*/
    var type: Int,
    /**描述 */
    var description: String
) {
    SHARE(9, Res.getString(R.string.data_manager_share_tile)),

    SHARE_DELETE(10, Res.getString(R.string.data_manager_stop_sharing_tile)),

    TRANSFER(99, Res.getString(R.string.data_manager_transfer_tile));

    companion object {
        /**根据类型获取描述*/
        fun getDescription(type: Int): String {
            // This default stays when no constant's type matches, e.g. for 5.
            var msg = Res.getString(R.string.unknown)
            if (type == SHARE.type) {
                msg = SHARE.description
            } else if (type == SHARE_DELETE.type) {
                msg = SHARE_DELETE.description
            } else if (type == TRANSFER.type) {
                msg = TRANSFER.description
            }
            return msg
        }
    }
}
