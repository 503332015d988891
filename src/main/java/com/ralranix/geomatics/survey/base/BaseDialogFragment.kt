/*
 * A dialog fragment base that implements the Fragmentation library's ISupportFragment by
 * forwarding every interface method it overrides to one SupportFragmentDelegate built around this
 * fragment. onCreateView builds the view through the superclass and then styles its top bar, so
 * subclasses call it first and adjust the dialog afterwards. The remaining overrides add no logic
 * of their own: visibility callbacks, fragment results, animators, queued actions and back
 * handling all behave as the delegate decides. Any state these calls share is held in the
 * delegate.
 */
package com.ralranix.geomatics.survey.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res
import com.dorravia.support.design.dialog.XDialogFragment

import me.yokeyword.fragmentation.ExtraTransaction
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragmentDelegate
import me.yokeyword.fragmentation.anim.FragmentAnimator

open class BaseDialogFragment : XDialogFragment(), ISupportFragment {
    /**
     * Created together with the fragment. Every forwarding method uses this one instance, and
     * getSupportDelegate returns it.
     */
    val mDelegate = SupportFragmentDelegate(this)


    /**
     * Subclasses must call through, since the top-bar styling below runs only here.
     */
    @CallSuper
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The !! requires the superclass to return a view. A null result throws a
        // NullPointerException at this point.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        // Navigation is switched on and the title is tinted with the primary color. A subclass
        // that calls super first can change these settings afterwards.
        topBar.setNavigationVisible(true)
        topBar.setTitleTextColor(Res.getColor(R.color.geosurvey_color_primary))
        return rootView
    }

    /**
     * setFragmentResult
     *
     * @param resultCode resultCode
     * @param bundle     bundle
     */
    override fun setFragmentResult(resultCode: Int, bundle: Bundle?) {
        // The result is stored through the delegate, not in a field of this class.
        mDelegate.setFragmentResult(resultCode, bundle)
    }

    /**
     * Fragment is Invisible
     */
    override fun onSupportInvisible() {
        mDelegate.onSupportInvisible()
    }

    /**
     * send bundle data to fragment,
     */
    override fun onNewBundle(args: Bundle?) {
        // The new arguments go to the delegate, which handles their delivery.
        mDelegate.onNewBundle(args)
    }

    override fun extraTransaction(): ExtraTransaction {
        return mDelegate.extraTransaction()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return mDelegate.onCreateFragmentAnimator()
    }

    override fun enqueueAction(runnable: Runnable?) {
        mDelegate.enqueueAction(runnable)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        mDelegate.onFragmentResult(requestCode, resultCode, data)
    }

    override fun setFragmentAnimator(fragmentAnimator: FragmentAnimator?) {
        mDelegate.setFragmentAnimator(fragmentAnimator)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        mDelegate.onLazyInitView(savedInstanceState)
    }

    override fun getFragmentAnimator(): FragmentAnimator {
        return mDelegate.fragmentAnimator
    }

    override fun isSupportVisible(): Boolean {
        return mDelegate.isSupportVisible
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        mDelegate.onEnterAnimationEnd(savedInstanceState)
    }

    /**
     * Fragment is Visible
     */
    override fun onSupportVisible() {
        mDelegate.onSupportVisible()
    }

    /**
     * back
     */
    override fun onBackPressedSupport(): Boolean {
        return mDelegate.onBackPressedSupport()
    }

    /**
     * getSupportDelegate
     */
    override fun getSupportDelegate(): SupportFragmentDelegate {
        return mDelegate
    }

    /**
     * putNewBundle
     * Bundle
     */
    override fun putNewBundle(newBundle: Bundle?) {
        mDelegate.putNewBundle(newBundle)
    }

    /**
     * Posts the runnable through the delegate.
     */
    override fun post(runnable: Runnable?) {
        mDelegate.post(runnable)
    }

    /**
     * Starts the given fragment.
     *
     * @param toFragment fragment to start
     */
    fun start(toFragment: ISupportFragment) {
        // The target fragment is started through the delegate, so the Fragmentation library's
        // transaction handling applies.
        mDelegate.start(toFragment)
    }

}
