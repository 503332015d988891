/*
 * Loads the saved sign-in session from a JSON file with Gson, returning null whenever no usable
 * session is there.
 */
package com.ralranix.agri.operation.session.link.iot

import com.ralranix.agri.operation.session.util.JsonUtils
import java.io.File

/** Helpers for the IoT (remote) link. */
object IotUtils {

    /** The account session used by the second-version sign-in. */
    class AccountSession {
        var session: String = ""

        /**
         * Masks the session so that logging the object does not print it.
         */
        override fun toString(): String = "AccountSession(session=******)"
    }

    /**
     * Reads the account session from the JSON file at configPath ({"session": "..."}); null when
     * the file is missing, empty or holds no session.
     */
    @JvmStatic
    fun getSessionString(configPath: String): AccountSession? {
        val file = File(configPath)
        if (!file.isFile) return null
        val text = file.readText().trim()
        if (text.isEmpty()) return null
        // JSON null yields null here. Malformed text is not caught, so Gson's parse exception
        // reaches the caller.
        val session = JsonUtils.gson.fromJson(text, AccountSession::class.java) ?: return null
        return if (session.session.isEmpty()) null else session
    }
}
