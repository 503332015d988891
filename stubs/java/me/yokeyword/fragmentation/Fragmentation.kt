// Stand-in for the unserved Fragmentation library (me.yokeyword.fragmentation): only what this app calls.
package me.yokeyword.fragmentation

/**
 * Global settings of the fragment stacks, installed once at start through [builder].
 * With [isDebug] false, transactions that come after the host's state was saved are committed
 * with state loss instead of throwing "Can not perform this action after onSaveInstanceState".
 */
class Fragmentation private constructor(val isDebug: Boolean, val stackViewMode: Int) {

    class Builder internal constructor() {
        private var debug = false
        private var stackViewMode = 0

        /** 0 shows no stack view (the only mode this stand-in knows; it draws none). */
        fun stackViewMode(mode: Int): Builder = apply { stackViewMode = mode }

        fun debug(debug: Boolean): Builder = apply { this.debug = debug }

        fun install(): Fragmentation = Fragmentation(debug, stackViewMode).also { installed = it }
    }

    companion object {
        @Volatile
        private var installed: Fragmentation? = null

        internal val debug: Boolean get() = installed?.isDebug ?: false

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
