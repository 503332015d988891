/*
 * A single eagerly created instance hands out a Description built from the current user's id by
 * MeshManager's three lookups.
 */
package com.xa.xdk.common

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.operation.session.util.MeshManager

/**
 * The mesh link settings of this phone and its remote controller. They derive from the signed-in
 * account, as the pairing does, so a private session built from them reaches the same mesh.
 */
class LinkManager private constructor() {

    /**
     * Mesh channel (1..15), local dotted address ("10.x.y.z") and the 8-hex-digit mesh id.
     */
    class Description(val meshChannel: Int, val meshAddress: String, val meshId: String)

    /**
     * Worked out again on every read, so it follows a change of account.
     */
    val description: Description
        get() {
            // Needs a signed-in user; the id is read once, so all three values come from the same
            // account.
            val userId = AccountManager.getInstance().user.id
            return Description(
                MeshManager.getMeshChannel(userId),
                MeshManager.getMeshAddress(userId),
                MeshManager.getMeshID(userId)
            )
        }

    companion object {
        private val instance = LinkManager()

        @JvmStatic
        fun getInstance(): LinkManager = instance
    }
}
