/*
 * Shows a contact form inside a WebView and sets the action-bar title from the view model.
 * onCreateView inflates the layout and binds the lateinit views before setup and bind use them. A
 * page-load listener toggles a progress bar, and each resume reports the screen to the view model
 * for tracking.
 */
package jp.co.lanlenix.drill.screen

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import jp.co.lanlenix.drill.R

class ContactFragment(
    private val viewModel: ContactViewModel
) : BaseFragment() {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_contact, container, false)
        webView = view.findViewById(R.id.web_view)
        progressBar = view.findViewById(R.id.progress_bar)

        setup()
        bind()

        return view
    }

    override fun updateActionBar() {
        super.updateActionBar()

        appActivity?.supportActionBar?.let {
            it.title = viewModel.title.value
        }
    }

    override fun onResume() {
        super.onResume()

        viewModel.trackScreen()
    }

    private fun setup() {
        setupForm()
    }

    private fun bind() {
        // Each new title value refreshes the action bar. updateActionBar reads
        // viewModel.title.value directly rather than using the emitted value.
        viewModel.title observe { updateActionBar() }
    }

    private fun setupForm() {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient =
            object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Shown on every page start, including navigations inside the form, and hidden
                    // again in onPageFinished.
                    progressBar.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar.visibility = View.GONE
                }
            }
        webView.loadUrl("https://docs.google.com/forms/d/e/FORM_ID/viewform?usp=sf_link")
    }
}
