// Stand-in for the unserved Fragmentation library (me.yokeyword.fragmentation): only what this app calls.
package me.yokeyword.fragmentation

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import me.yokeyword.fragmentation.anim.DefaultNoAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * Does the work of one [ISupportFragment] (which must be an androidx Fragment): the stack
 * operations on its FragmentManager, the visible/invisible callbacks (from the fragment's
 * lifecycle and hidden state), fragment results and new bundles.
 *
 * The public on... methods are the default behaviour an implementation falls back to; the
 * delegate itself calls the implementation's methods, never its own defaults.
 */
class SupportFragmentDelegate(private val support: ISupportFragment) {

    private val fragment: Fragment = support as? Fragment
        ?: throw IllegalArgumentException("ISupportFragment must be an androidx Fragment")

    private val handler = Handler(Looper.getMainLooper())

    private var animator: FragmentAnimator? = null
    private var visible = false
    private var lazyInitDone = false
    private var enterEndDone = false
    private var newBundle: Bundle? = null

    private var hasResult = false
    private var resultCode = 0
    private var resultData: Bundle? = null

    /** The fragment that started this one; it receives this one's result when this one is popped. */
    internal var resultTarget: ISupportFragment? = null

    /** Enter animation set by the transaction that added this fragment, to time onEnterAnimationEnd. */
    internal var pendingEnterAnim = 0

    /** The state the fragment was created from, passed on to onLazyInitView/onEnterAnimationEnd. */
    internal var savedState: Bundle? = null

    init {
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    dispatchVisible(true)
                    if (!enterEndDone) {
                        enterEndDone = true
                        handler.postDelayed({
                            if (fragment.isAdded) support.onEnterAnimationEnd(savedState)
                        }, enterAnimDuration())
                    }
                }
                Lifecycle.Event.ON_PAUSE -> dispatchVisible(false)
                Lifecycle.Event.ON_DESTROY -> handler.removeCallbacksAndMessages(null)
                else -> {}
            }
        })
    }

    // ---- defaults of ISupportFragment ----

    fun extraTransaction(): ExtraTransaction = ExtraTransaction(this)

    fun enqueueAction(runnable: Runnable?) {
        runnable ?: return
        handler.post {
            if (fragment.isAdded) {
                val fm = fragment.parentFragmentManager
                if (!fm.isStateSaved) fm.executePendingTransactions()
            }
            runnable.run()
        }
    }

    fun post(runnable: Runnable?) {
        runnable?.let { handler.post(it) }
    }

    fun onEnterAnimationEnd(savedInstanceState: Bundle?) {}

    fun onLazyInitView(savedInstanceState: Bundle?) {}

    fun onSupportVisible() {}

    fun onSupportInvisible() {}

    val isSupportVisible: Boolean get() = visible

    /**
     * The default here is no animation, unlike the library, where a fragment falls back to its
     * host SupportActivity's animator, whose own default is a vertical slide.
     */
    fun onCreateFragmentAnimator(): FragmentAnimator = DefaultNoAnimator()

    /** The animator set through setFragmentAnimator, else the one the fragment creates. */
    val fragmentAnimator: FragmentAnimator
        get() = animator ?: support.onCreateFragmentAnimator().also { animator = it }

    fun setFragmentAnimator(fragmentAnimator: FragmentAnimator?) {
        animator = fragmentAnimator
    }

    /**
     * In this stub any result set here is kept and handed on when the fragment is popped, to the
     * fragment that started it, with request code 0. The library delivers a result only to a
     * fragment started through startForResult, with that call's request code, and otherwise
     * ignores it.
     */
    fun setFragmentResult(resultCode: Int, bundle: Bundle?) {
        hasResult = true
        this.resultCode = resultCode
        resultData = bundle
    }

    fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {}

    fun onNewBundle(args: Bundle?) {}

    fun putNewBundle(newBundle: Bundle?) {
        this.newBundle = newBundle
    }

    /** By default a fragment does not consume the back press; its host then pops or finishes. */
    fun onBackPressedSupport(): Boolean = false

    // ---- stack operations ----

    /**
     * Adds [toFragment] on top of this fragment's container (in this fragment's manager), hiding
     * the fragment that was on top; the step goes on the back stack so [pop] undoes it.
     * A fragment without a container (a dialog) starts in its parent's container, else in the
     * container of the top stacked fragment of its manager.
     */
    fun start(toFragment: ISupportFragment) {
        val host = containerHost()
        val fm = host.parentFragmentManager
        val to = toFragment as Fragment
        val from = Stack.top(fm, host.id) ?: host
        val toAnim = toFragment.getSupportDelegate().fragmentAnimator
        val fromAnim = (from as? ISupportFragment)?.getSupportDelegate()?.fragmentAnimator
        toFragment.getSupportDelegate().resultTarget = from as? ISupportFragment ?: support
        toFragment.getSupportDelegate().pendingEnterAnim = toAnim.enter
        val tag = Stack.tagOf(to)
        val ft = fm.beginTransaction()
            .setCustomAnimations(toAnim.enter, fromAnim?.popExit ?: 0, fromAnim?.popEnter ?: 0, toAnim.exit)
            .add(host.id, to, tag)
        if (from !== to) ft.hide(from)
        Stack.commit(ft.addToBackStack(tag))
    }

    /**
     * Starts [toFragment] in place of this fragment: when this fragment has its own back-stack
     * entry it is popped first, otherwise (a root) it is removed and [toFragment] becomes the root.
     */
    fun startWithPop(toFragment: ISupportFragment) {
        val fm = fragment.parentFragmentManager
        val container = fragment.id
        val count = fm.backStackEntryCount
        val ownEntry = count > 0 && fm.getBackStackEntryAt(count - 1).name == fragment.tag
        val to = toFragment as Fragment
        val toAnim = toFragment.getSupportDelegate().fragmentAnimator
        toFragment.getSupportDelegate().pendingEnterAnim = toAnim.enter
        val tag = Stack.tagOf(to)
        if (ownEntry) {
            val below = Stack.below(fm, fragment)
            deliverResult()
            fm.popBackStack()
            val belowAnim = (below as? ISupportFragment)?.getSupportDelegate()?.fragmentAnimator
            toFragment.getSupportDelegate().resultTarget = below as? ISupportFragment
            val ft = fm.beginTransaction()
                .setCustomAnimations(toAnim.enter, 0, belowAnim?.popEnter ?: 0, toAnim.exit)
                .add(container, to, tag)
            if (below != null) ft.hide(below)
            Stack.commit(ft.addToBackStack(tag))
        } else {
            Stack.commit(
                fm.beginTransaction()
                    .setCustomAnimations(toAnim.enter, fragmentAnimator.exit)
                    .remove(fragment)
                    .add(container, to, tag)
            )
        }
    }

    /** Pops the top step of this fragment's manager's back stack (nothing when it is empty). */
    fun pop() {
        if (!fragment.isAdded) return
        Stack.pop(fragment.parentFragmentManager)
    }

    /** Puts [toFragment] as the only fragment of [containerId] in this fragment's child manager. */
    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        Stack.loadRoot(fragment.childFragmentManager, containerId, toFragment)
    }

    /**
     * Shows [showFragment] and hides [hideFragment] among this fragment's children; with no
     * [hideFragment], every other child in the same container is hidden. Nothing happens when
     * [showFragment] is null or not a child of this fragment.
     */
    fun showHideFragment(showFragment: ISupportFragment?, hideFragment: ISupportFragment?) {
        val show = showFragment as? Fragment ?: return
        if (showFragment === hideFragment) return
        val fm = fragment.childFragmentManager
        if (!fm.fragments.contains(show)) return
        val ft = fm.beginTransaction().show(show)
        val hide = hideFragment as? Fragment
        if (hide != null) {
            if (fm.fragments.contains(hide)) ft.hide(hide)
        } else {
            fm.fragments.filter { it !== show && it.id == show.id && !it.isHidden }.forEach { ft.hide(it) }
        }
        Stack.commit(ft)
    }

    /** The stacked fragment just below this one in its container, or null for a root. */
    fun getPreFragment(): ISupportFragment? {
        if (!fragment.isAdded) return null
        return Stack.below(fragment.parentFragmentManager, fragment) as? ISupportFragment
    }

    fun hideSoftInput() {
        val activity: Activity = fragment.activity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity.currentFocus ?: fragment.view ?: activity.window.decorView
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Focuses [view] and opens the keyboard for it once the focus has settled. */
    fun showSoftInput(view: View) {
        view.requestFocus()
        handler.postDelayed({
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    }

    // ---- internals ----

    internal fun onHiddenChanged(hidden: Boolean) = dispatchVisible(!hidden)

    /** A ViewPager page told whether it is the page on screen. */
    internal fun onUserVisibleHintChanged(isVisibleToUser: Boolean) = dispatchVisible(isVisibleToUser)

    /** Hands the result set by setFragmentResult to the fragment that started this one. */
    internal fun deliverResult() {
        val target = resultTarget ?: return
        if (!hasResult) return
        hasResult = false
        val code = resultCode
        val data = resultData
        // Posted on the target's handler: this fragment's handler is cleared when it is destroyed.
        target.getSupportDelegate().handler.post { target.onFragmentResult(0, code, data) }
    }

    private fun dispatchVisible(visible: Boolean) {
        if (visible == this.visible) return
        if (visible && !canBeVisible()) return
        this.visible = visible
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true
                support.onLazyInitView(savedState)
            }
            support.onSupportVisible()
            newBundle?.let {
                newBundle = null
                support.onNewBundle(it)
            }
        } else {
            support.onSupportInvisible()
        }
        if (fragment.isAdded) {
            for (child in fragment.childFragmentManager.fragments) {
                @Suppress("DEPRECATION")
                if (child is ISupportFragment && !child.isHidden && child.userVisibleHint) {
                    child.getSupportDelegate().dispatchVisible(visible)
                }
            }
        }
    }

    private fun canBeVisible(): Boolean {
        @Suppress("DEPRECATION")
        if (!fragment.isResumed || fragment.isHidden || !fragment.userVisibleHint) return false
        val parent = fragment.parentFragment ?: return true
        return if (parent is ISupportFragment) parent.isSupportVisible() else parent.isResumed && !parent.isHidden
    }

    private fun enterAnimDuration(): Long {
        val res = pendingEnterAnim
        pendingEnterAnim = 0
        if (res == 0) return 0
        return try {
            AnimationUtils.loadAnimation(fragment.requireContext(), res).duration
        } catch (e: Exception) {
            0
        }
    }

    private fun containerHost(): Fragment {
        if (fragment.id != 0) return fragment
        val parent = fragment.parentFragment
        if (parent is ISupportFragment && parent.id != 0) return parent
        return fragment.parentFragmentManager.fragments.lastOrNull { it.id != 0 && it is ISupportFragment && !it.isHidden }
            ?: throw IllegalStateException("${fragment.javaClass.name} has no container to start a fragment in")
    }
}

/** Helpers shared by the delegates and [SupportActivity]: the fragments stacked in one container. */
internal object Stack {

    fun tagOf(fragment: Fragment): String = fragment.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(fragment))

    /** Stacked fragments of [containerId], bottom first. */
    fun inContainer(fm: FragmentManager, containerId: Int): List<Fragment> =
        fm.fragments.filter { it.id == containerId && it is ISupportFragment && !it.isRemoving }

    fun top(fm: FragmentManager, containerId: Int): Fragment? = inContainer(fm, containerId).lastOrNull()

    fun below(fm: FragmentManager, fragment: Fragment): Fragment? {
        val list = inContainer(fm, fragment.id)
        val i = list.indexOf(fragment)
        return if (i > 0) list[i - 1] else null
    }

    fun commit(ft: FragmentTransaction) {
        if (Fragmentation.debug) ft.commit() else ft.commitAllowingStateLoss()
    }

    fun loadRoot(fm: FragmentManager, containerId: Int, toFragment: ISupportFragment) {
        val to = toFragment as Fragment
        commit(fm.beginTransaction().replace(containerId, to, tagOf(to)))
    }

    /** Pops the top back-stack step of [fm], handing the popped fragment's result on. */
    fun pop(fm: FragmentManager) {
        val count = fm.backStackEntryCount
        if (count == 0) return
        val name = fm.getBackStackEntryAt(count - 1).name
        (fm.findFragmentByTag(name) as? ISupportFragment)?.getSupportDelegate()?.deliverResult()
        if (fm.isStateSaved && !Fragmentation.debug) return
        fm.popBackStack()
    }
}
