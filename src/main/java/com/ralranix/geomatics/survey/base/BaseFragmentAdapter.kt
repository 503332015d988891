/*
 * A pager adapter whose pages are the fragments appended with add, in insertion order. The page
 * count is the list size, and getItem indexes the list directly.
 */
package com.ralranix.geomatics.survey.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class BaseFragmentAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    private val fragments: MutableList<Fragment> =
        ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment {
        // The position must be below getCount(). Any other position throws
        // IndexOutOfBoundsException.
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun add(fragment: Fragment) {
        fragments.add(fragment)
    }

}
