/*
 * Shows a course's preview screen with a hero image, title, description, lesson list, terms links
 * and a purchase button. onCreateView inflates the layout and caches the views. bind() then
 * subscribes to the view model's observables so each change is pushed into its view. setup() then
 * connects the purchase button and attaches the list adapter. Taps on the button go back to the
 * view model through onPurchaseTap.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.StoreItem
import jp.co.lanlenix.drill.store.SettingStore

/**
 * storeItem supplies the localized price shown on the purchase button.
 */
class CoursePreviewFragment(private val viewModel: CoursePreviewViewModel, private val storeItem: StoreItem, private val setting: SettingStore) : BaseFragment() {

    private lateinit var imageView: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var headingText: TextView
    private lateinit var detailHeadingText: TextView
    private lateinit var descText: TextView
    private lateinit var termsText: TextView
    private lateinit var purchaseButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate xml
        val root = inflater.inflate(R.layout.fragment_course_preview, container, false)
        // bind views
        imageView = root.findViewById(R.id.course_preview_image)
        recyclerView = root.findViewById(R.id.course_preview_recycler_view)
        headingText = root.findViewById(R.id.course_preview_heading_text)
        detailHeadingText = root.findViewById(R.id.course_preview_detail_heading_text)
        descText = root.findViewById(R.id.course_preview_detail_text)
        termsText = root.findViewById(R.id.course_preview_footer_text)
        purchaseButton = root.findViewById(R.id.purchase_button)
        // attach
        bind()
        setup()

        return root
    }

    private fun setup() {
        // set actions
        purchaseButton.setOnClickListener {
            viewModel.onPurchaseTap()
        }
        // set adapter
        recyclerView.adapter = CoursePreviewListAdapter(viewModel.lessons, viewModel.language, object : CoursePreviewListAdapter.Listener {

        })
    }

    private fun bind() {
        // The language observer rebuilds every translated string together, so the headings, terms
        // line and button stay in one language.
        viewModel.language.observe { lang ->
            detailHeadingText.text = translate(R.string.about_this_course, lang)
            // The terms line is built from the translated agreement sentence plus the two link
            // labels. The movement method set next is what makes taps on those link spans respond.
            val format = createLinkSpannable(translate(R.string.agree_to_terms_and_policy, lang), translate(R.string.terms_of_service, lang), translate(R.string.privacy_policy, lang))
            termsText.text = format
            termsText.movementMethod = LinkMovementMethod.getInstance()
            // The button label joins the translated purchase text with the item's localized price
            // inside full-width parentheses.
            purchaseButton.changeSizeOfText(translate(R.string.purchase_course, lang), "（${storeItem.localizedPrice}）", 15)
        }
        // update title
        viewModel.title.observe { title ->
            headingText.text = title
        }
        // update hero image
        viewModel.heroImage.observe { url ->
            setImageView(imageView, url)
        }
        // update lesson list
        viewModel.lessons.observe { _, index ->
            reloadData(index)
        }
        // update description
        viewModel.description.observe {
            descText.text = it
        }
    }

    /**
     * row is the index reported by the lesson list observer. For example, index 2 calls
     * notifyItemChanged(2) and redraws only that card, while null redraws the whole list.
     */
    private fun reloadData(row: Int?) {
        recyclerView.adapter?.let {
            if (row != null) {
                it.notifyItemChanged(row)
            } else {
                it.notifyDataSetChanged()
            }
        }
    }
}
