// Stand-in for the unserved Fragmentation library (me.yokeyword.fragmentation): only what this app calls.
package me.yokeyword.fragmentation

/**
 * Handle for a customised transaction of one fragment. The app only passes it on (through
 * [ISupportFragment.extraTransaction]) and calls nothing on it, so it carries only its owner.
 */
class ExtraTransaction internal constructor(internal val owner: SupportFragmentDelegate)
