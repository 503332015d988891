// Stand-in for the unserved Fragmentation library (me.yokeyword.fragmentation): only what this app calls.
package me.yokeyword.fragmentation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * An androidx Fragment that lives in a fragment stack: it can start fragments above itself,
 * pop itself, load root fragments into its own containers, and is told when it becomes visible
 * or invisible to the user. All of it is done by [mDelegate].
 */
open class SupportFragment : Fragment(), ISupportFragment {

    protected val mDelegate = SupportFragmentDelegate(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.savedState = savedInstanceState
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mDelegate.onHiddenChanged(hidden)
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        @Suppress("DEPRECATION")
        super.setUserVisibleHint(isVisibleToUser)
        mDelegate.onUserVisibleHintChanged(isVisibleToUser)
    }

    override fun getSupportDelegate(): SupportFragmentDelegate = mDelegate

    override fun extraTransaction(): ExtraTransaction = mDelegate.extraTransaction()

    override fun enqueueAction(runnable: Runnable?) = mDelegate.enqueueAction(runnable)

    override fun post(runnable: Runnable?) = mDelegate.post(runnable)

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) = mDelegate.onEnterAnimationEnd(savedInstanceState)

    override fun onLazyInitView(savedInstanceState: Bundle?) = mDelegate.onLazyInitView(savedInstanceState)

    override fun onSupportVisible() = mDelegate.onSupportVisible()

    override fun onSupportInvisible() = mDelegate.onSupportInvisible()

    override fun isSupportVisible(): Boolean = mDelegate.isSupportVisible

    override fun onCreateFragmentAnimator(): FragmentAnimator = mDelegate.onCreateFragmentAnimator()

    override fun getFragmentAnimator(): FragmentAnimator = mDelegate.fragmentAnimator

    override fun setFragmentAnimator(fragmentAnimator: FragmentAnimator?) = mDelegate.setFragmentAnimator(fragmentAnimator)

    override fun setFragmentResult(resultCode: Int, bundle: Bundle?) = mDelegate.setFragmentResult(resultCode, bundle)

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) =
        mDelegate.onFragmentResult(requestCode, resultCode, data)

    override fun onNewBundle(args: Bundle?) = mDelegate.onNewBundle(args)

    override fun putNewBundle(newBundle: Bundle?) = mDelegate.putNewBundle(newBundle)

    override fun onBackPressedSupport(): Boolean = mDelegate.onBackPressedSupport()

    /** Starts [toFragment] above this one in this fragment's container. */
    fun start(toFragment: ISupportFragment) = mDelegate.start(toFragment)

    /** Starts [toFragment] in place of this one. */
    fun startWithPop(toFragment: ISupportFragment) = mDelegate.startWithPop(toFragment)

    /** Pops the top fragment of this fragment's stack. */
    fun pop() = mDelegate.pop()

    /** Loads [toFragment] as the root of the child container [containerId]. */
    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) =
        mDelegate.loadRootFragment(containerId, toFragment)

    fun showHideFragment(showFragment: ISupportFragment?, hideFragment: ISupportFragment?) =
        mDelegate.showHideFragment(showFragment, hideFragment)

    fun getPreFragment(): ISupportFragment? = mDelegate.getPreFragment()

    fun hideSoftInput() = mDelegate.hideSoftInput()

    fun showSoftInput(view: View) = mDelegate.showSoftInput(view)
}
