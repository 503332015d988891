/*
 * Declares the fragment-transaction operations a screen can use without touching FragmentManager
 * itself. Each operation has one overload that takes enter and exit animation resource ids and one
 * that does not. popFragment removes the entries that addFragmentToStack pushes.
 */
package com.ralranix.agri.common.interfaces

import androidx.fragment.app.Fragment

/**
 * In FragmentKitImpl the overloads without animations fall back to the platform fade animations,
 * and non-positive ids turn animation off.
 */
interface IFragmentKit {
    /**
     * Hide fragment
     */
    fun hideFragment(fragment: Fragment)

    /**
     * Hide fragment
     */
    fun hideFragment(fragment: Fragment, animIn: Int, animOut: Int)

    /**
     * Show fragment
     */
    fun showFragment(fragment: Fragment)

    /**
     * Show fragment
     */
    fun showFragment(fragment: Fragment, animIn: Int, animOut: Int)

    /**
     * Add fragment
     */
    fun addFragment(layoutId: Int, fragment: Fragment)

    /**
     * Add fragment
     */
    fun addFragment(layoutId: Int, fragment: Fragment, animIn: Int, animOut: Int)

    /**
     * Replace fragment
     */
    fun replaceFragment(layoutId: Int, fragment: Fragment)

    /**
     * Replace fragment
     */
    fun replaceFragment(layoutId: Int, fragment: Fragment, animIn: Int, animOut: Int)

    /**
     * Remove fragment
     */
    fun removeFragment(fragment: Fragment)

    /**
     * Remove fragment
     */
    fun removeFragment(fragment: Fragment, animIn: Int, animOut: Int)

    /**
     * Find fragment
     */
    fun findFragment(tag: String): Fragment?

    /**
     * 添加任务到堆栈
     */
    fun addFragmentToStack(layoutId: Int, fragment: Fragment)

    /**
     * 添加任务到堆栈
     */
    fun addFragmentToStack(layoutId: Int, fragment: Fragment, animIn: Int, animOut: Int)

    /**
     * 弹出堆栈
     */
    fun popFragment()
}
