// Stand-in for the unserved Fragmentation library (me.yokeyword.fragmentation): only what this app calls.
package me.yokeyword.fragmentation

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Activity hosting fragment stacks. A back press goes first to the visible stacked fragments,
 * deepest child first (their onBackPressedSupport); when none consumes it, the activity's own
 * stack is popped, or the activity finishes when that stack is empty.
 */
open class SupportActivity : AppCompatActivity() {

    /** Puts [toFragment] as the only fragment of [containerId]. */
    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        Stack.loadRoot(supportFragmentManager, containerId, toFragment)
    }

    override fun onBackPressed() {
        if (dispatchBack(supportFragmentManager)) return
        // This stub pops even the last back-stack entry, unlike the Fragmentation library, which
        // pops only above one entry and otherwise finishes the activity.
        if (supportFragmentManager.backStackEntryCount > 0) {
            Stack.pop(supportFragmentManager)
        } else {
            ActivityCompat.finishAfterTransition(this)
        }
    }

    /** Offers the back press to the visible stacked fragments of [fm], topmost first. */
    private fun dispatchBack(fm: FragmentManager): Boolean {
        for (f in fm.fragments.asReversed()) {
            if (f !is ISupportFragment || !f.isAdded || f.isHidden || !f.isResumed) continue
            if (dispatchBack(f)) return true
        }
        return false
    }

    private fun dispatchBack(f: Fragment): Boolean {
        if (dispatchBack(f.childFragmentManager)) return true
        return (f as ISupportFragment).onBackPressedSupport()
    }
}
