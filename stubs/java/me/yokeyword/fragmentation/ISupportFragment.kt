// Stand-in for the unserved Fragmentation library (me.yokeyword.fragmentation): only what this app calls.
package me.yokeyword.fragmentation

import android.os.Bundle
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * A fragment that takes part in a fragment stack. Implementations are androidx Fragments that
 * hand every call to one [SupportFragmentDelegate].
 */
interface ISupportFragment {
    fun getSupportDelegate(): SupportFragmentDelegate

    fun extraTransaction(): ExtraTransaction

    /** Runs [runnable] after the transactions already queued on this fragment's manager. */
    fun enqueueAction(runnable: Runnable?)

    fun post(runnable: Runnable?)

    /** Called once, after the enter animation of this fragment has ended. */
    fun onEnterAnimationEnd(savedInstanceState: Bundle?)

    /** Called once, the first time this fragment becomes visible to the user. */
    fun onLazyInitView(savedInstanceState: Bundle?)

    fun onSupportVisible()

    fun onSupportInvisible()

    fun isSupportVisible(): Boolean

    fun onCreateFragmentAnimator(): FragmentAnimator

    fun getFragmentAnimator(): FragmentAnimator

    fun setFragmentAnimator(fragmentAnimator: FragmentAnimator?)

    /** Sets the result handed to the fragment that started this one, when this one is popped. */
    fun setFragmentResult(resultCode: Int, bundle: Bundle?)

    fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?)

    fun onNewBundle(args: Bundle?)

    /** Keeps [newBundle] until this fragment is shown again, then hands it to [onNewBundle]. */
    fun putNewBundle(newBundle: Bundle?)

    /** Back press: true when this fragment consumed it. */
    fun onBackPressedSupport(): Boolean
}
