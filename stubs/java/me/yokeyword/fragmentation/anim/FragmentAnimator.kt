// Stand-in for the unserved Fragmentation library (me.yokeyword.fragmentation): only what this app calls.
package me.yokeyword.fragmentation.anim

/**
 * The four animation resources of a fragment in a stack: [enter] when it is started, [exit] when
 * it is popped, [popEnter] when it shows again after the fragment above it is popped, [popExit]
 * when another fragment is started above it. 0 means no animation.
 */
open class FragmentAnimator(val enter: Int, val exit: Int, val popEnter: Int, val popExit: Int) {
    /**
     * Unlike the library's FragmentAnimator, this one is immutable and not Parcelable.
     */
    constructor(enter: Int, exit: Int) : this(enter, exit, 0, 0)
}
