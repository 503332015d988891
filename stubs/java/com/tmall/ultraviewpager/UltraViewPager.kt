// Stand-in for UltraViewPager (com.alibaba.android:ultraviewpager 1.0.7.8), whose served AAR takes
// the old support-library PagerAdapter (android.support.v4.view) while the app hands it an androidx
// one. Built on androidx ViewPager; only the members the app calls.
package com.tmall.ultraviewpager

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager in a RelativeLayout. With a multi-screen ratio below 1 each page takes that share of
 * the pager's width, so the neighbouring pages show at the edge.
 */
class UltraViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Only HORIZONTAL exists here, while UltraViewPager's own ScrollMode also offers VERTICAL, and
     * setScrollMode below ignores its argument, so pages always scroll sideways.
     */
    enum class ScrollMode {
        HORIZONTAL
    }

    private val viewPager = ViewPager(context)
    private var pagerAdapter: PageWidthAdapter? = null
    private var multiScreen = 1f

    init {
        viewPager.id = View.generateViewId()
        // Pages narrower than the pager leave their neighbours visible beside them.
        clipChildren = false
        viewPager.clipChildren = false
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Horizontal is the ViewPager's own direction.
     */
    fun setScrollMode(scrollMode: ScrollMode) {
    }

    /**
     * Share of the pager's width each page takes, in (0, 1].
     */
    fun setMultiScreen(ratio: Float) {
        require(ratio > 0f && ratio <= 1f) { "ratio should be in (0, 1]" }
        multiScreen = ratio
        pagerAdapter?.notifyDataSetChanged()
    }

    fun setAdapter(adapter: PagerAdapter?) {
        pagerAdapter = adapter?.let { PageWidthAdapter(it) }
        viewPager.adapter = pagerAdapter
    }

    /**
     * Re-reads the adapter's pages after its data changed.
     */
    fun refresh() {
        pagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Hands every page call to the app's adapter and gives each page the multi-screen width.
     */
    private inner class PageWidthAdapter(private val adapter: PagerAdapter) : PagerAdapter() {

        override fun getCount(): Int = adapter.count

        override fun isViewFromObject(view: View, `object`: Any): Boolean = adapter.isViewFromObject(view, `object`)

        override fun instantiateItem(container: ViewGroup, position: Int): Any = adapter.instantiateItem(container, position)

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            adapter.destroyItem(container, position, `object`)
        }

        override fun getItemPosition(`object`: Any): Int = adapter.getItemPosition(`object`)

        override fun getPageWidth(position: Int): Float = multiScreen

        override fun startUpdate(container: ViewGroup) {
            adapter.startUpdate(container)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            adapter.setPrimaryItem(container, position, `object`)
        }

        override fun finishUpdate(container: ViewGroup) {
            adapter.finishUpdate(container)
        }

        override fun saveState(): Parcelable? = adapter.saveState()

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
            adapter.restoreState(state, loader)
        }
    }
}
