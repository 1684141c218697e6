/*
 * Shows a full-screen dialog form for editing the user's name, email, current and new password and
 * icon, all driven by an EditUserProfileViewModel. onCreateView finds the views, setup wires the
 * click handlers and bind pushes the view model's observables into the views, including field
 * errors. Saving reads the fields, turns the picked icon URI into a base64 JPEG data URL and hands
 * both to editUserProfile with dismiss as its callback. Closing by back or the close icon goes
 * through onDismiss to a child discard/save/cancel prompt, whose choices CancelDialogClick carries
 * out.
 */
package jp.co.lanlenix.drill.screen

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.io.ByteArrayOutputStream

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang

/**
 * All form state lives in the view model passed in here; the fragment keeps only view references.
 */
class EditUserProfileFragment(private val viewModel: EditUserProfileViewModel) : DialogFragment() {

    companion object {
        /**
         * onActivityResult matches the chooser's result against this code.
         */
        const val REQUEST_GET_ICON_IMAGE = 1
    }

    private lateinit var iconView: ImageView
    private lateinit var iconChangeButton: Button
    private lateinit var nameEditText: TextInputEditText
    private lateinit var nameTextInput: TextInputLayout
    private lateinit var emailEditText: TextInputEditText
    private lateinit var emailTextInput: TextInputLayout
    private lateinit var passwordEditText: TextInputEditText
    private lateinit var passwordTextInput: TextInputLayout
    private lateinit var newPasswordEditText: TextInputEditText
    private lateinit var newPasswordTextInput: TextInputLayout
    private lateinit var toolbar: Toolbar
    private lateinit var errorText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // No frame plus the custom style; onStart then stretches the window to full screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back goes through onDismiss like the close icon, so the prompt opens over the form.
        val dialog = object : Dialog(context!!) {
            override fun onBackPressed() {
                this@EditUserProfileFragment.onDismiss(this)
            }
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))

        return dialog
    }

    /**
     * Closing by back or the close icon does not close the screen directly; it opens the
     * discard/save/cancel prompt instead. dismiss() calls this too, once the window is gone, and
     * then nothing is asked.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if ((dialog as Dialog).isShowing) showAlertDialog()
    }

    private fun showAlertDialog() {

        // Adding to the back stack lets the prompt's own dismiss pop this transaction.
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(null)

        // The form values and the converted icon are captured when the prompt opens, so a later
        // Save sends this snapshot; the icon file is read now, before any choice is made.
        val f = CancelDialogFragment(
                CancelDialogClick(
                        this,
                        viewModel,
                        nameEditText.text.toString(),
                        emailEditText.text.toString(),
                        passwordEditText.text.toString(),
                        newPasswordEditText.text.toString(),
                        convertUriToDataUrl(viewModel.iconImage.value),
                        { dismiss() }
                ),
                viewModel.language
        )
        f.show(fragmentTransaction, null)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // apply makes the inflated root the receiver, so each findViewById searches only this
        // layout.
        return inflater.inflate(R.layout.fragment_edit_user_profile, container, false).apply {
            iconView = findViewById(R.id.edit_profile_icon)
            iconChangeButton = findViewById(R.id.change_icon_button)
            nameTextInput = findViewById(R.id.profile_form_name_field)
            nameEditText = findViewById(R.id.profile_form_name_text)
            emailTextInput = findViewById(R.id.profile_form_email_field)
            emailEditText = findViewById(R.id.profile_form_email_text)
            passwordTextInput = findViewById(R.id.profile_form_password_field)
            passwordEditText = findViewById(R.id.profile_form_password_text)
            newPasswordTextInput = findViewById(R.id.profile_form_password_new_field)
            newPasswordEditText = findViewById(R.id.profile_form_password_new_text)
            toolbar = findViewById(R.id.edit_profile_toolbar)
            errorText = findViewById(R.id.profile_form_error_text)

            // Both calls use the lateinit views, so they must run after every lookup above.
            setup()
            bind()
        }
    }

    private fun setup() {
        iconChangeButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            // CATEGORY_OPENABLE asks for URIs that openFileDescriptor can open, which
            // convertUriToDataUrl relies on.
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            val chooser = Intent.createChooser(intent, "Choose Icon")
            startActivityForResult(chooser, REQUEST_GET_ICON_IMAGE)
        }

        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp)
        toolbar.inflateMenu(R.menu.edit_profile_menu)
        toolbar.background = ColorDrawable(Color.WHITE)
        // dialog is null when none is shown; otherwise the close icon takes the same path as back
        // and opens the prompt.
        toolbar.setNavigationOnClickListener { dialog?.let { onDismiss(it) } }
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_edit_profile -> {
                    viewModel.clearErrors()

                    viewModel.editUserProfile(
                            nameEditText.text.toString(),
                            emailEditText.text.toString(),
                            passwordEditText.text.toString(),
                            newPasswordEditText.text.toString(),
                            convertUriToDataUrl(viewModel.iconImage.value)
                    ) { dismiss() }
                    // True marks the click as handled; any other menu item returns false.
                    true
                }
                else -> false
            }
        }
    }

    private fun bind() {
        // Both labels are retranslated whenever the language changes.
        viewModel.language.observe { lang ->
            iconChangeButton.setText(translate(R.string.change_icon, lang))
            toolbar.menu.findItem(R.id.action_edit_profile).title = translate(R.string.save, lang)
        }

        viewModel.title.observe { title ->
            toolbar.title = title
        }

        // Values flow only from the model into the fields; the typed text is read back at save
        // time.
        viewModel.userName.observe { userName ->
            nameEditText.setText(userName)
        }

        viewModel.email.observe { email ->
            emailEditText.setText(email)
        }

        viewModel.password.observe { password ->
            passwordEditText.setText(password)
        }

        viewModel.newPassword.observe { newPassword ->
            newPasswordEditText.setText(newPassword)
        }

        viewModel.iconImage.observe { iconImage ->
            if (isAdded && iconImage != null) { // only load while the fragment is attached
                when {
                    // Remote URLs and local or inline URIs take the same Glide load; the split
                    // only keeps them out of the resource-name branch.
                    iconImage.startsWith("http:") || iconImage.startsWith("https:") ->
                        Glide.with(this).load(iconImage).into(iconView)
                    iconImage.startsWith("file:") || iconImage.startsWith("content:") || iconImage.startsWith("data:") ->
                        Glide.with(this).load(iconImage).into(iconView)
                    else -> {
                        // anything else is treated as a resource name
                        val resourceId = resources.getIdentifier(iconImage, null, null)
                        Glide.with(this).load(resourceId).into(iconView)
                    }
                }
            }
        }

        // All five targets are reset first, so messages from an earlier response disappear. Each
        // map is then tried against every key; for two maps, one with key email and one with key
        // base, the email field and the error text get messages. The key password goes to the
        // new-password field and current_password to the current one; a later map overwrites an
        // earlier one on the same key.
        viewModel.errors.observe { errors, _ ->
            nameTextInput.error = null
            emailTextInput.error = null
            passwordTextInput.error = null
            newPasswordTextInput.error = null
            errorText.text = null

            errors.filterNotNull().forEach {
                setErrorString(it, "user_name", nameTextInput, viewModel.language.value, true)
                setErrorString(it, "email", emailTextInput, viewModel.language.value, true)
                setErrorString(it, "current_password", passwordTextInput, viewModel.language.value, true)
                setErrorString(it, "password", newPasswordTextInput, viewModel.language.value, true)
                setErrorString(it, "base", errorText, viewModel.language.value, false)
            }
        }
    }

    /**
     * The error value is looked up as a string resource of this package and translated to lang; a
     * missing key leaves the view untouched. isTextInput picks the cast, so it must match the view
     * passed in.
     */
    private fun setErrorString(error: Map<String, String>, key: String, view: View?, lang: Lang, isTextInput: Boolean) {
        if (isAdded) { // resources are only available while the fragment is attached
            if (error.containsKey(key)) {
                // the error value is the name of a string resource
                val resourceId =
                        resources.getIdentifier(error[key], "string", "jp.co.lanlenix.drill")

                if (isTextInput) {
                    (view as TextInputLayout).error = translate(resourceId, lang)
                } else {
                    (view as TextView).text = translate(resourceId, lang)
                }
            }
        }
    }

    /**
     * The item order in the array fixes which index means discard, save or cancel; each branch
     * closes the prompt before calling its handler.
     */
    class CancelDialogFragment(private val onDialogClick: CancelDialogClick, private val language: Observable<Lang>) : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The super result is unused; an AlertDialog list is built instead.
            super.onCreateDialog(savedInstanceState)
            val lang = language.value
            val items: Array<CharSequence> = arrayOf(translate(R.string.discard, lang), translate(R.string.save_content, lang), translate(R.string.cancel, lang))
            return AlertDialog.Builder(context!!).setTitle(translate(R.string.whether_to_discard_content, lang)).setItems(items) { _, which ->
                when (which) {
                    0 -> { // discard
                        dismiss()
                        // The prompt is already dismissed here, so the editor closes next with no
                        // prompt left over it.
                        onDialogClick.onDialogDiscardClick(this)
                    }

                    1 -> { // save
                        dismiss()
                        onDialogClick.onDialogSaveClick(this)
                    }
                    else -> { // cancel
                        dismiss()
                    }
                }
            }.create()
        }
    }

    /**
     * Discard closes the edit screen with no save. Save leaves it open and passes the callback on
     * to editUserProfile.
     */
    class CancelDialogClick(val editor: DialogFragment, val viewModel: EditUserProfileViewModel, val userName: String?, val email: String?, val password: String?, val newPassword: String?, val iconImage: String?, val callback: () -> Unit) : OnDialogClick {
        override fun onDialogDiscardClick(dialog: DialogFragment) {
            // editor.dismiss() closes the edit screen; onDismiss then finds its window gone and
            // asks nothing.
            viewModel.clearErrors()
            editor.dismiss()
        }

        override fun onDialogSaveClick(dialog: DialogFragment) {
            viewModel.clearErrors()
            // Sends the values captured when the prompt opened; callback is the editor's dismiss.
            viewModel.editUserProfile(userName, email, password, newPassword, iconImage, callback)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or another request code leaves the icon unchanged.
        if (requestCode == REQUEST_GET_ICON_IMAGE && resultCode == Activity.RESULT_OK) {
            data?.data?.let { uri ->
                viewModel.iconImage.value = uri.toString()
            }
        }
    }

    /**
     * A null input gives null. Otherwise the URI is opened read-only, decoded to a bitmap,
     * re-encoded as JPEG at quality 100, so any source format becomes JPEG, then base64 encoded
     * without line breaks under a data URL prefix. Any throwable, such as a URI the resolver
     * cannot open, gives null.
     */
    private fun convertUriToDataUrl(url: String?): String? {
        url?.let { url ->
            val picUri = Uri.parse(url)
            var parcelFileDescriptor: ParcelFileDescriptor? = null
            var image: Bitmap? = null
            try {
                parcelFileDescriptor = context?.contentResolver?.openFileDescriptor(picUri, "r")
                image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor?.fileDescriptor)

                val os = ByteArrayOutputStream()
                image?.compress(Bitmap.CompressFormat.JPEG, 100, os)
                val imageBytes = os.toByteArray()
                val encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP)
                return "data:image/jpeg;base64," + encodedImage
            } catch (e: Throwable) {
                return null
            } finally {
                // Closed also when decoding throws; the bitmap no longer needs it.
                parcelFileDescriptor?.close()
            }
        }
        return null
    }

    override fun onStart() {
        super.onStart()
        // Here the dialog's window exists, so the full-screen size is applied; the style alone
        // does not set it.
        dialog?.let { it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
    }

    override fun onResume() {
        super.onResume()
        // Also runs when returning from the image chooser, since that leaves and resumes this
        // screen.
        viewModel.trackScreen()
    }
}
