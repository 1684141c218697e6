// Stand-in for com.synnapps.carouselview.CarouselView (CarouselView library), which is not served.
// A FrameLayout holding a ViewPager of pageCount ImageViews; each page is filled through the
// ImageListener when it is created, and a tap on a page goes to the ImageClickListener.
package com.synnapps.carouselview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class CarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val containerViewPager = ViewPager(context)

    private var pageImageListener: ImageListener? = null
    private var pageClickListener: ImageClickListener? = null

    /** Setting it rebuilds the pages. */
    var pageCount = 0
        set(value) {
            field = value
            containerViewPager.adapter = PageAdapter()
        }

    init {
        addView(containerViewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageListener(imageListener: ImageListener) {
        pageImageListener = imageListener
    }

    fun setImageClickListener(imageClickListener: ImageClickListener) {
        pageClickListener = imageClickListener
    }

    private inner class PageAdapter : PagerAdapter() {
        override fun getCount(): Int = pageCount

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        // Every page is made again on notifyDataSetChanged, so it shows the current images.
        override fun getItemPosition(item: Any): Int = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(context)
            pageImageListener?.setImageForPosition(position, imageView)
            imageView.setOnClickListener { pageClickListener?.onClick(position) }
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }
}
