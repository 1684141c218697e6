/*
 * Shows a full-screen, frameless log-in dialog that sends the typed email and password to
 * LogInViewModel.login and dismisses itself only when the view model calls back. Views are looked
 * up in onCreateView before setup wires the toolbar actions and bind subscribes to the view model,
 * so both must run after every lateinit field is assigned. Errors arrive as maps from a field key
 * to a string resource name, which are resolved and translated into the current language when
 * shown.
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
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang

class LogInFragment(val viewModel: LogInViewModel) : DialogFragment() {

    private lateinit var toolbar: Toolbar
    private lateinit var errorText: TextView
    private lateinit var emailTextInput: TextInputLayout
    lateinit var emailEditText: TextInputEditText
    private lateinit var passwordTextInput: TextInputLayout
    lateinit var passwordEditText: TextInputEditText


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached when the dialog is built.
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_log_in, container, false)
        emailTextInput = view.findViewById(R.id.login_form_email_field)
        emailEditText = view.findViewById(R.id.login_form_email_text)
        passwordTextInput = view.findViewById(R.id.login_form_password_field)
        passwordEditText = view.findViewById(R.id.login_form_password_text)
        toolbar = view.findViewById(R.id.login_toolbar)
        errorText = view.findViewById(R.id.login_form_error_text)
        setup()
        bind()
        return view
    }

    private fun setup() {
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp)
        toolbar.inflateMenu(R.menu.login_menu)

        toolbar.background = ColorDrawable(Color.WHITE)

        // Errors live in the view model, so they are cleared before closing or they would still be
        // shown the next time this view model's dialog opens.
        toolbar.setNavigationOnClickListener {
            viewModel.clearErrors()
            dialog?.let { d -> onDismiss(d) }
        }

        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_login -> {
                    viewModel.clearErrors()
                    // The fields are read at tap time; a failed login leaves the dialog open
                    // showing whatever errors the view model publishes.
                    viewModel.login(emailEditText.text.toString(), passwordEditText.text.toString(), {
                        dismiss()
                    })
                    return@setOnMenuItemClickListener true
                }
            }
            // Returning false leaves any other menu item unhandled.
            return@setOnMenuItemClickListener false
        }
    }

    private fun bind() {
        viewModel.language.observe {
            val item = toolbar.menu.findItem(R.id.action_login)
            item.title = translate(R.string.login, it)
        }

        viewModel.title.observe {
            toolbar.title = it
        }

        viewModel.email.observe {
            emailEditText.setText(it)
        }

        viewModel.password.observe {
            passwordEditText.setText(it)
        }

        // Each change first clears all three error displays, then applies every non-null map in
        // order, so a later map's message for the same key overwrites an earlier one.
        viewModel.errors.observe { errors, _ ->
            emailTextInput.error = null
            passwordTextInput.error = null
            errorText.text = null

            errors.filterNotNull().forEach { error ->
                setErrorString(error, "email", emailTextInput, viewModel.language.value, true)
                setErrorString(error, "password", passwordTextInput, viewModel.language.value, true)
                setErrorString(error, "base", errorText, viewModel.language.value, false)
            }
        }
    }

    /**
     * Resolves error[key] as a string resource name in the app package; for example {"email": "x"}
     * sets the email field's error to the translated R.string.x. The isAdded check avoids reading
     * resources while detached, and isTextInput decides whether the view is cast to
     * TextInputLayout or TextView.
     */
    private fun setErrorString(error: Map<String, String>, key: String, view: View?, lang: Lang, isTextInput: Boolean) {
        if (!isAdded) return

        if (error.containsKey(key)) {
            val id = resources.getIdentifier(error[key],
                    "string", "jp.co.lanlenix.drill")
            if (isTextInput) {
                (view as TextInputLayout).error = translate(id, lang)
            } else {
                (view as TextView).text = translate(id, lang)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The size is set after super.onStart has shown the dialog, so it stretches the window to
        // fill the screen.
        dialog?.let {
            it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the dialog tracks the screen again.
        viewModel.trackScreen()
    }
}
