// Stand-in for the unserved Fragmentation library (me.yokeyword.fragmentation): only what this app calls.
package me.yokeyword.fragmentation.anim

/** A [FragmentAnimator] with no animations: the fragment appears and leaves at once. */
class DefaultNoAnimator : FragmentAnimator(0, 0, 0, 0)
