// Stand-in for com.rd.PageIndicatorView (PageIndicatorView library), which is not served. The app
// only places it in the tutorial layout and never sets it, so it is a plain View.
package com.rd

import android.content.Context
import android.util.AttributeSet
import android.view.View

class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
