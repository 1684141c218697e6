/*
 * Asks the user to confirm restarting a past challenge. The positive button dismisses the dialog,
 * asks the view model to restart, and then shows a second "saved" alert. The negative button only
 * dismisses. Every text is translated with the language read when the fragment is constructed.
 */
package jp.co.lanlenix.drill.screen

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang

class RestartDialogFragment(private val viewModel: ChallengeViewModel) : DialogFragment() {
    /**
     * Captured once at construction, so language changes made while the dialog exists are not
     * reflected.
     */
    val lang: Lang = viewModel.language.value

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        return AlertDialog.Builder(context!!)
            .setMessage(translate(R.string.about_past_challenge, lang))
            .setPositiveButton(translate(R.string.save_and_restart_dialog_button, lang)) { _, _ ->
                dismiss()
                // The restart request runs before the confirmation alert is built, so the alert
                // appears only after the call returns.
                viewModel.restartChallenge()
                val saveAlertDialog = AlertDialog.Builder(context!!)
                    .setTitle(translate(R.string.saved, lang))
                    .setMessage(translate(R.string.challenge_restart, lang))
                    .setPositiveButton("OK") { _, _ ->
                        println("saved")
                    }
                    .create()
                saveAlertDialog.show()
            }
            .setNegativeButton(translate(R.string.cancel, lang)) { _, _ ->
                dismiss()
            }
            .create()
    }
}
