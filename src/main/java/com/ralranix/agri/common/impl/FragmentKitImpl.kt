/*
 * Wraps one FragmentManager so callers can hide, show, add, replace, remove and look up fragments,
 * and push or pop back-stack entries, each as a single transaction. Every operation comes in a
 * pair: the short overload passes the platform fade_in and fade_out animations to the long one.
 * The long one builds the transaction, sets animations only when both ids are positive, performs
 * one change and commits. Because commit() only schedules the transaction, a fragment just added
 * may not yet be found by findFragment.
 */
package com.ralranix.agri.common.impl

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ralranix.agri.common.interfaces.IFragmentKit

class FragmentKitImpl(val fragmentManager: FragmentManager) : IFragmentKit {

    /**
     * Hide fragment
     */
    override fun hideFragment(fragment: Fragment) {
        hideFragment(fragment, android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Hide fragment
     */
    override fun hideFragment(fragment: Fragment, animIn: Int, animOut: Int) {
        fragmentManager.beginTransaction().apply {
            // Passing 0, or any non-positive id, for either animation skips setCustomAnimations.
            // Otherwise the same pair serves for enter and exit and for the pop animations played
            // when the back stack reverses this change.
            if (animIn > 0 && animOut > 0) {
                setCustomAnimations(animIn, animOut, animIn, animOut)
            }
            // hide only makes the fragment's view invisible; the fragment stays added, unlike with
            // removeFragment.
            hide(fragment)
        }.commit()
    }

    /**
     * Show fragment
     */
    override fun showFragment(fragment: Fragment) {
        showFragment(fragment, android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Show fragment
     */
    override fun showFragment(fragment: Fragment, animIn: Int, animOut: Int) {
        fragmentManager.beginTransaction().apply {
            if (animIn > 0 && animOut > 0) {
                setCustomAnimations(animIn, animOut, animIn, animOut)
            }
            show(fragment)
        }.commit()
    }

    /**
     * Add fragment
     */
    override fun addFragment(layoutId: Int, fragment: Fragment) {
        addFragment(layoutId, fragment, android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Add fragment
     */
    override fun addFragment(layoutId: Int, fragment: Fragment, animIn: Int, animOut: Int) {
        //fragment的tag给个默认值
        val tag = fragment::class.java.simpleName
        fragmentManager.beginTransaction().apply {
            if (animIn > 0 && animOut > 0) {
                setCustomAnimations(animIn, animOut, animIn, animOut)
            }
            // The tag is the class's simple name, so findFragment with that simple name locates
            // it. Two instances of one class share a tag, and a lookup returns only one of them.
            add(layoutId, fragment, tag)
        }.commit()
    }

    /**
     * Replace fragment
     */
    override fun replaceFragment(layoutId: Int, fragment: Fragment) {
        replaceFragment(layoutId, fragment, android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Replace fragment
     */
    override fun replaceFragment(layoutId: Int, fragment: Fragment, animIn: Int, animOut: Int) {
        //fragment的tag给个默认值
        val tag = fragment::class.java.simpleName
        fragmentManager.beginTransaction().apply {
            if (animIn > 0 && animOut > 0) {
                setCustomAnimations(animIn, animOut, animIn, animOut)
            }
            // replace first removes every fragment currently added to the container layoutId, then
            // adds this one.
            replace(layoutId, fragment, tag)
        }.commit()
    }

    /**
     * Remove fragment
     */
    override fun removeFragment(fragment: Fragment) {
        removeFragment(fragment, android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Remove fragment
     */
    override fun removeFragment(fragment: Fragment, animIn: Int, animOut: Int) {
        fragmentManager.beginTransaction().apply {
            if (animIn > 0 && animOut > 0) {
                setCustomAnimations(animIn, animOut, animIn, animOut)
            }
            remove(fragment)
        }.commit()
    }

    /**
     * Find fragment
     */
    override fun findFragment(tag: String): Fragment? {
        // Returns null when no added fragment carries the tag, including one whose add is still
        // waiting to run after commit.
        return fragmentManager.findFragmentByTag(tag)
    }

    /**
     * 添加任务到堆栈
     */
    override fun addFragmentToStack(layoutId: Int, fragment: Fragment) {
        addFragmentToStack(layoutId, fragment, android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * 添加任务到堆栈
     */
    override fun addFragmentToStack(layoutId: Int, fragment: Fragment, animIn: Int, animOut: Int) {
        //fragment的tag给个默认值
        val tag = fragment::class.java.simpleName
        fragmentManager.beginTransaction().apply {
            if (animIn > 0 && animOut > 0) {
                setCustomAnimations(animIn, animOut, animIn, animOut)
            }
            replace(layoutId, fragment, tag)
            // Every entry gets the same fixed name, so entries cannot be told apart by name.
            // popFragment undoes the most recent one, which brings back the fragment this replace
            // removed.
            addToBackStack("XAG")
        }.commit()
    }

    /**
     * 弹出堆栈
     */
    override fun popFragment() {
        // Runs asynchronously like commit, and does nothing when the back stack is empty.
        fragmentManager.popBackStack()
    }
}
