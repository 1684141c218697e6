/*
 * Asks the user to confirm creating a share page. Confirming records a "share_confirm" event. A
 * logged-in user then shares at once, and anyone else gets the view model's sign-up screen, shown
 * with bottom-sheet slide animations and added to the back stack. The dialog closes whenever the
 * fragment pauses.
 */
package jp.co.lanlenix.drill.screen

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate

class CreateSharePageDialogFragment(private val viewModel: LessonQuestionListViewModel): DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val lang = viewModel.language.value
        // context!! throws if the fragment is not attached when the dialog is built.
        return AlertDialog.Builder(context!!)
                .setMessage(R.string.confirm_creating_share.translate(lang))
                .setPositiveButton(R.string.create.translate(lang)) { _, _ ->
                    viewModel.trackEvent("share_confirm")
                    if (viewModel.isLoggedIn.value) {
                        viewModel.shareAttempt()
                    } else {
                        val screenOnSignUpTap = viewModel.screenOnSignUpTap
                        (activity as? AppCompatActivity)?.supportFragmentManager?.let {
                            screenOnSignUpTap.show(it.beginTransaction().apply {
                                setCustomAnimations(R.anim.design_bottom_sheet_slide_in, R.anim.design_bottom_sheet_slide_out)
                                addToBackStack(null)
                            }, "signup_fragment")
                        }
                    }
                }
                .setNegativeButton(R.string.cancel.translate(lang)) { _, _ -> }
                .create()
    }

    override fun onPause() {
        super.onPause()
        // Closes the dialog on every pause, so the confirmation is gone when the user returns.
        dismiss()
    }
}
