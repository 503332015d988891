/*
 * Drives a ViewPager whose pages are prebuilt RecyclerViews kept in itemViews, with tab titles
 * kept in titles. The page object returned for each position is the view itself, so
 * isViewFromObject compares by identity and destroyItem removes that same view. The page count
 * follows itemViews only, so titles needs an entry for every page index.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

class CityViewPagerAdapter : PagerAdapter() {
    var itemViews: MutableList<RecyclerView> = ArrayList()
    var titles: MutableList<String> = ArrayList()

    // Replaces an existing title or appends one right after the last
    fun updateTitle(index: Int, name: String) {
        // With two titles, index 1 replaces the second, index 2 appends a third, and index 3 or
        // higher is ignored.
        if (titles.size > index) {
            titles[index] = name
        } else if (titles.size >= index) {
            titles.add(index,name)
        }
    }
    override fun getCount(): Int {
        return itemViews.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): RecyclerView {
        container.addView(itemViews[position])
        return itemViews[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Throws if titles is shorter than itemViews at this position.
        return titles[position]
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`

    }

}
