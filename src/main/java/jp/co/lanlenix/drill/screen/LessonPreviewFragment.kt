/*
 * Shows lesson content in a WebView: after the layout is inflated, it observes the view model's
 * lesson HTML value and loads each value as a file path under the app's bundled assets.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import jp.co.lanlenix.drill.R

class LessonPreviewFragment(private val viewModel: AnswerEditorViewModel) : Fragment() {

    private lateinit var lessonPreviewHtml:WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.tab_lesson_preview, container, false)

        lessonPreviewHtml = view.findViewById(R.id.lesson_preview_web_view)

        // The WebView field must be set before bind() runs, because the observer uses that
        // lateinit field.
        bind()

        return view
    }

    private fun bind() {
        viewModel.lessonContentHTML.observe { value: String ->
            lessonPreviewHtml.loadUrl("file:///android_asset/${value}")
        }
    }
}
