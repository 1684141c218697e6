// Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView library), which is not served.
// The app only sets its bitmap, so it is a plain image view (without pinch zoom).
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs)
