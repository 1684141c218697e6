/*
 * Shows a question's example in a WebView. The fragment gets the view model through its
 * constructor and inflates its layout. It then observes example and loads each emitted value as a
 * file name under the app's assets.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import jp.co.lanlenix.drill.R

class AnswerExamplePreviewFragment(private val viewModel: AnswerEditorViewModel) : Fragment() {
    private lateinit var exampleHtml: WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val v = inflater.inflate(R.layout.tab_answer_example_preview, container, false)
        exampleHtml = v.findViewById(R.id.answer_example_web_view)
        // bind runs only after exampleHtml is assigned, because the observer callback uses that
        // lateinit field.
        bind()
        return v
    }

    private fun bind() {
        viewModel.example.observe { html ->
            exampleHtml.loadUrl("file:///android_asset/$html")
        }
    }
}
