// Stand-in for com.synnapps.carouselview.ImageClickListener (CarouselView library), which is not
// served: told which carousel page was tapped.
package com.synnapps.carouselview

fun interface ImageClickListener {
    fun onClick(position: Int)
}
