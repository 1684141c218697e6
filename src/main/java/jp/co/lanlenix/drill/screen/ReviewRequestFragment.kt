/*
 * Presents a paid review service and lets the user start its payment. The title, terms text and
 * payment button label are rebuilt from the view model's language and price observables, and the
 * hero image is loaded from an observed URL. Tapping the payment button opens a confirmation
 * alert. Confirming swaps the request layout for the sorry layout and calls conversion() on the
 * view model. mounted() fires from onCreate, and trackScreen() fires on every onResume.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate

class ReviewRequestFragment(internal val viewModel: ReviewRequestViewModel): BaseFragment() {
    private lateinit var requestView: ConstraintLayout
    private lateinit var sorryView: ConstraintLayout
    private lateinit var imageView: ImageView
    private lateinit var textView: TextView
    private lateinit var button: Button
    private lateinit var termsText: TextView
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called from onCreate, so it fires once per fragment instance, not on each view
        // recreation from the back stack.
        viewModel.mounted()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_review_request, container, false)
        requestView = view.findViewById(R.id.review_request)
        sorryView = view.findViewById(R.id.review_request_sorry)
        imageView = view.findViewById(R.id.review_request_image)
        termsText = view.findViewById(R.id.review_request_footer_text)
        button = view.findViewById(R.id.review_payment_button)
        webView = view.findViewById(R.id.review_request_web_view)

        // Both bind() and setup() use the lateinit views assigned above, so they must follow those
        // lookups.
        bind()
        setup()

        return view
    }

    private fun setup() {
        // Only the request layout starts visible; the alert's positive button later flips the two
        // layouts.
        sorryView.visibility = View.GONE

        webView.loadUrl("file:///android_asset/reviewRequestInformation.html")
        button.setOnClickListener {
            // Each alert label is translated with the language current at tap time.
            AlertDialog.Builder(context!!)
                .setMessage(translate(R.string.payment_test, viewModel.language.value))
                .setPositiveButton(translate(R.string.request_review, viewModel.language.value)){ _, _ ->
                    requestView.visibility = View.GONE
                    sorryView.visibility = View.VISIBLE
                    viewModel.conversion()
                }
                .setNegativeButton(translate(R.string.cancel, viewModel.language.value)) { _, _ ->
                }
                .create()
                .show()
        }
    }

    private fun bind() {
        // Each language change rebuilds the action bar title, the terms spannable and the payment
        // button label.
        viewModel.language.observe { lang ->
            updateActionBar()
            termsText.run {
                text = createLinkSpannable(
                    translate(R.string.agree_to_terms_and_policy, lang),
                    translate(R.string.terms_of_service, lang),
                    translate(R.string.privacy_policy, lang)
                )
                // Without LinkMovementMethod, the clickable spans inside the terms text would not
                // respond to taps.
                movementMethod = LinkMovementMethod.getInstance()
            }
            // For a price text P, the second argument is the full-width "（", then P, "/", the
            // translated times string and "）", passed with size 15.
            button.changeSizeOfText(
                translate(R.string.to_payment, lang),
                "（" + viewModel.localizedPriceText.value + "/" + translate(R.string.times, lang) + "）",
                15
            )
        }
        viewModel.heroImage.observe { url ->
            setImageView(imageView, url)
        }
        // This builds the same label as the language observer but uses the current language, so
        // the label stays correct whichever value changes.
        viewModel.localizedPriceText.observe { text ->
            button.changeSizeOfText(
                translate(R.string.to_payment, viewModel.language.value),
                "（" + text + "/" + translate(R.string.times, viewModel.language.value) + "）",
                15
            )
        }
    }

    /**
     * Called both by the base class and from the language observer, so the title follows language
     * changes.
     */
    override fun updateActionBar() {
        super.updateActionBar()
        appActivity?.supportActionBar?.run {
            title = translate(R.string.about_review_service, viewModel.language.value)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens, unlike mounted().
        viewModel.trackScreen()
    }
}
