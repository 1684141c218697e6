/*
 * Presents the tutorial as a borderless, full-screen floating dialog whose body hosts a
 * TutorialPagerFragment. The style is set in onCreate, before the dialog exists, and
 * onCreateDialog then removes the title bar and makes the window background transparent. After the
 * layout is inflated and the close button wired, onViewCreated places the pager in the inner
 * container; closing tells the view model to finish and then dismisses the dialog.
 */
package jp.co.lanlenix.drill.screen

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.fragment.app.DialogFragment

import jp.co.lanlenix.drill.R

class TutorialFragment(private val viewModel: TutorialViewModel) : DialogFragment() {
    private lateinit var closeButton: Button

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_FRAME, R.style.FullscreenFloatingDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_tutorial, container, false)
        closeButton = view.findViewById(R.id.closeButton)

        setup()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        present()
    }

    private fun setup() {
        closeButton.setOnClickListener {
            viewModel.finish()
            dismiss()
        }
    }

    fun present() {
        val tutorialPagerFragment = TutorialPagerFragment(viewModel)
        // The child fragment manager scopes the pager to this dialog, and replace swaps out any
        // pager already in the container rather than stacking a second one.
        childFragmentManager.beginTransaction()
            .replace(R.id.inner_fragment_container, tutorialPagerFragment)
            .commit()
    }
}
