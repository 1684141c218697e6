// Stand-in for com.rd.PageIndicatorView (PageIndicatorView library), which is not served. The app
// places it beside a pager in the tutorial layout and never sets it, so it follows the first
// ViewPager it finds under its parent and draws one dot a page, the current page's filled.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager

class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var pager: ViewPager? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#008577") }

    init {
        // The pager may be added later (by a fragment), so it is looked for after each layout.
        viewTreeObserver.addOnGlobalLayoutListener {
            if (pager == null) {
                pager = findPager(parent as? ViewGroup)?.also {
                    it.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                        override fun onPageSelected(position: Int) = invalidate()
                    })
                }
            }
            invalidate()
        }
    }

    private fun findPager(group: ViewGroup?): ViewPager? {
        if (group == null) return null
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ViewPager) return child
            if (child is ViewGroup) findPager(child)?.let { return it }
        }
        return null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pager = pager ?: return
        val count = pager.adapter?.count ?: 0
        val radius = height / 4f
        val gap = radius * 3
        var x = (width - gap * (count - 1)) / 2f
        for (i in 0 until count) {
            paint.style = if (i == pager.currentItem) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(x, height / 2f, radius, paint)
            x += gap
        }
    }
}
