/*
 * Displays one tutorial image chosen by the position given at construction, loading it through
 * Glide once the view has been inflated.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import jp.co.lanlenix.drill.R

class TutorialContentFragment(private val position: Int) : BaseFragment()  {
    private lateinit var tutorialImage: ImageView

    /**
     * Ordered by page: position 0 shows the first drawable and position 4 the last; a position
     * outside 0 to 4 throws IndexOutOfBoundsException in setup.
     */
    val images = listOf(
        R.drawable.tutorial_1,
        R.drawable.tutorial_2,
        R.drawable.tutorial_3,
        R.drawable.tutorial_4_pa,
        R.drawable.tutorial_5
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_tutorial_content, container, false)
        tutorialImage = view.findViewById(R.id.tutorial_image)

        setup()

        return view
    }

    private fun setup() {
        val image = images[position]
        // Glide.with(this) ties the load to this fragment's lifecycle.
        val builder = Glide.with(this).load(image)
        builder.into(tutorialImage)
    }
}
