/*
 * Shows an image held as a byte array full screen in a frameless black dialog, with a toolbar that
 * closes the viewer or, after a confirmation, asks the view model to delete the image.
 * onCreateView looks up the views, then setup draws the current image and wires the toolbar. bind
 * registers handlers on the view model's language, image and delete-visibility observables to
 * refresh the menu title, the picture and the menu group. onStart stretches the dialog window to
 * fill the screen.
 */
package jp.co.lanlenix.drill.screen

import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.github.chrisbanes.photoview.PhotoView
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang

class ImageViewerFragment(val viewModel: ImageViewerViewModel): DialogFragment() {

    private lateinit var toolbar: Toolbar
    private lateinit var photoView: PhotoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here in onCreate, before the dialog is built, for the frameless
        // style to take effect.
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.view_image_viewer, container, false)

        toolbar = view.findViewById(R.id.image_viewer_toolbar)
        photoView = view.findViewById(R.id.photo_view)

        // Both lateinit views must be assigned before setup and bind run, because both methods
        // read them.
        setup()
        bind()
        return view
    }

    private fun setup() {
        // BitmapFactory returns null for bytes it cannot decode, so the view then shows no bitmap.
        photoView.setImageBitmap(BitmapFactory.decodeByteArray(viewModel.image.value, 0, viewModel.image.value.size))
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp)
        toolbar.inflateMenu(R.menu.image_viewer_menu)
        toolbar.background = ColorDrawable(Color.BLACK)
        toolbar.setNavigationOnClickListener {
            // Does nothing when no dialog exists.
            dialog?.let { onDismiss(it) }
        }
        toolbar.setOnMenuItemClickListener(object: Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                return when(item.itemId) {
                    R.id.action_image_viewer_delete -> {
                        // The image is deleted only after the user confirms. Confirming calls
                        // deleteImage and then closes the viewer. Cancel only closes the alert.
                        // Labels use the language value read at click time.
                        AlertDialog.Builder(context!!)
                            .setTitle(translate(R.string.confirm, viewModel.language.value))
                            .setMessage(translate(R.string.delete_confirmation, viewModel.language.value))
                            .setPositiveButton(translate(R.string.delete, viewModel.language.value)) { _, _ ->
                                viewModel.deleteImage()
                                dismiss()
                            }
                            .setNegativeButton(translate(R.string.cancel, viewModel.language.value)) { _, _ ->}
                            .create()
                            .show()
                        // True marks the delete item as handled, and any other item returns false.
                        true
                    }
                    else -> false
                }
            }
        })
    }

    private fun bind() {
        viewModel.language.observe { language ->
            toolbar.menu.findItem(R.id.action_image_viewer_delete).title = translate(R.string.delete, language)
        }
        viewModel.image.observe { image ->
            photoView.setImageBitmap(BitmapFactory.decodeByteArray(viewModel.image.value, 0, viewModel.image.value.size))
        }
        viewModel.showsDeleteButton.observe { showsDeleteButton ->
            toolbar.menu.setGroupVisible(R.id.group_image_viewer, showsDeleteButton)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            // Runs in onStart, once the dialog exists, so the viewer covers the whole screen.
            // window!! throws if the dialog has no window.
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            it.window!!.setLayout(width, height)
        }
    }
}
