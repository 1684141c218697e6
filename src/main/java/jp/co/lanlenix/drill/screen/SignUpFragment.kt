/*
 * Shows a full-screen sign-up dialog whose name, email, password and confirmation fields are
 * driven by a SignUpViewModel. onCreateView looks up the views, setup wires the toolbar's close
 * and sign-up actions, and bind subscribes the views to the model's observables. Submitting passes
 * the four field texts to signUp with dismiss as its callback, and error maps from the model are
 * sent to the matching field or to a general error line.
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

class SignUpFragment(val viewModel: SignUpViewModel
) : DialogFragment() {
    /**
     * These view references are only valid once onCreateView has assigned them; setup, bind and
     * the error handler all read them.
     */
    private lateinit var nameTextInput: TextInputLayout
    private lateinit var emailTextInput: TextInputLayout
    private lateinit var passwordTextInput: TextInputLayout
    private lateinit var confirmPasswordTextInput: TextInputLayout
    private lateinit var nameEditText: TextInputEditText
    private lateinit var emailEditText: TextInputEditText
    private lateinit var passwordEditText: TextInputEditText
    private lateinit var confirmPasswordEditText: TextInputEditText
    private lateinit var toolbar: Toolbar
    private lateinit var errorText: TextView
    private lateinit var noticeText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the no-frame style is already in place when onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(context!!).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_sign_up, container, false)
        nameTextInput = view.findViewById(R.id.signup_form_name_field)
        nameEditText = view.findViewById(R.id.signup_form_name_text)
        emailTextInput = view.findViewById(R.id.signup_form_email_field)
        emailEditText = view.findViewById(R.id.signup_form_email_text)
        passwordTextInput = view.findViewById(R.id.signup_form_password_field)
        passwordEditText = view.findViewById(R.id.signup_form_password_text)
        confirmPasswordTextInput = view.findViewById(R.id.signup_form_password_confirm_field)
        confirmPasswordEditText = view.findViewById(R.id.signup_form_password_confirm_text)
        toolbar = view.findViewById(R.id.sign_up_toolbar)
        errorText = view.findViewById(R.id.signup_form_error_text)
        noticeText = view.findViewById(R.id.signup_notice_text)

        // setup and bind use every lateinit view above, so they must stay after the lookups.
        setup()
        bind()
        return view
    }

    private fun setup() {
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp)
        toolbar.inflateMenu(R.menu.sign_up_menu)
        toolbar.background = ColorDrawable(Color.WHITE)
        toolbar.setNavigationOnClickListener {
            // Errors are cleared before closing, so the view model does not keep errors from this
            // attempt.
            viewModel.clearErrors()
            dialog?.let { onDismiss(it) }
        }
        toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_sign_up -> {
                    viewModel.clearErrors()
                    // The dialog closes only when the view model calls this callback; the true
                    // below marks the menu click as handled.
                    viewModel.signUp(
                            nameEditText.text.toString(),
                            emailEditText.text.toString(),
                            passwordEditText.text.toString(),
                            confirmPasswordEditText.text.toString()
                    ) { dismiss() }
                    true
                }
                else -> false
            }
        }
    }

    private fun bind() {
        viewModel.language.observe { lang ->
        toolbar.menu.findItem(R.id.action_sign_up).title = translate(R.string.regist, lang)
            noticeText.text = translate(R.string.signup_notice, lang)
        }

        viewModel.title.observe { title ->
            toolbar.title = title
        }

        viewModel.userName.observe { name ->
            nameEditText.setText(name)
        }

        viewModel.email.observe { email ->
            emailEditText.setText(email)
        }

        viewModel.password.observe { password ->
            passwordEditText.setText(password)
        }

        viewModel.confirmPassword.observe { password ->
            confirmPasswordEditText.setText(password)
        }

        viewModel.errors.observe { errors, _ ->
            nameTextInput.error = null
            emailTextInput.error = null
            passwordTextInput.error = null
            confirmPasswordTextInput.error = null
            errorText.text = null
            errorText.visibility = View.GONE
            // One map may hold several keys, and a key repeated in a later map overwrites the
            // message an earlier map set; the base key goes to the plain error text instead of a
            // field.
            errors.filterNotNull().forEach {
                setErrorString(it, "user_name", nameTextInput, viewModel.language.value, true)
                setErrorString(it, "email", emailTextInput, viewModel.language.value, true)
                setErrorString(it, "password", passwordTextInput, viewModel.language.value, true)
                setErrorString(it, "confirm_password", confirmPasswordTextInput, viewModel.language.value, true)
                setErrorString(it, "base", errorText, viewModel.language.value, false)
            }
        }
    }

    private fun setErrorString(error: Map<String, String>, key: String, view: View, lang: Lang, isTextInput: Boolean) {
        // isAdded guards the resources access, which needs an attached context. The map value is
        // used as a string resource name in the app package and turned into its id before
        // translation.
        if (isAdded && error.containsKey(key)) {
            val errorString = resources.getIdentifier(error[key], "string", "jp.co.lanlenix.drill")
            if (isTextInput) {
                (view as TextInputLayout).error = translate(errorString, lang)
            } else {
                // The general error text is GONE after each reset and becomes visible only when a
                // base error arrives.
                view.visibility = View.VISIBLE
                (view as TextView).text = translate(errorString, lang)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // After super.onStart the dialog is showing, so its window can be stretched to fill the
        // screen in both directions.
        dialog?.let { it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
    }

    override fun onResume() {
        super.onResume()
        // trackScreen runs each time the fragment resumes, not only the first time it is shown.
        viewModel.trackScreen()
    }
}
