/*
 * Edits one answer's title and body, or its list of images, and keeps a view model in step with
 * every change. The edit texts push each change into the view model, and observers on the view
 * model's values switch between text and image layouts and refresh the image carousel. Images come
 * from a scan activity. It is opened from a chooser only when the camera or storage permission is
 * already granted, and its result is decoded, re-encoded as JPEG bytes and added to the view
 * model. setup must run before bind, and both need the views found in onCreateView.
 */
package jp.co.lanlenix.drill.screen

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.scanlibrary.ScanActivity
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageClickListener

import java.io.ByteArrayOutputStream
import java.io.IOException

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.AnswerType

/**
 * The view model is passed in through the constructor and is shared by the chooser callbacks, the
 * watchers and the observers.
 */
class AnswerEditFragment(private val viewModel: AnswerEditorViewModel) : BaseFragment() {

    private lateinit var titleTextInput: TextInputLayout
    private lateinit var titleEditText: TextInputEditText
    private lateinit var textInput: TextInputLayout
    private lateinit var editText: TextInputEditText
    private lateinit var editImageContainer: ConstraintLayout
    private lateinit var editImageUploader: LinearLayout
    private lateinit var carouselView: CarouselView
    private lateinit var addImageButton: Button

    companion object {
        /**
         * The request codes keep the permission request apart from the scan result that comes back
         * in onActivityResult.
         */
        const val REQUEST_PERMISSION = 17
        const val REQUEST_GETTING_IMAGE = 19
    }

    /**
     * The chooser is built once with the fragment and takes two callbacks: the first checks the
     * camera permission and the second checks the storage permission. Each uses context!!, so it
     * works only while the fragment is attached.
     */
    private val imageChooserFragment = ImageChooserFragment(viewModel.language, {
        if (ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without the permission, nothing is launched. The dialog offers a jump to this app's
            // system settings page, and Cancel only closes the dialog.
            AlertDialog.Builder(context!!)
                .setMessage(translate(R.string.need_camera_permission, viewModel.language.value))
                .setPositiveButton(
                    translate(R.string.go_to_settings, viewModel.language.value),
                    DialogInterface.OnClickListener { _, _ ->
                        val intent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:jp.co.lanlenix.drill")
                        )
                        // The settings screen is started with FLAG_ACTIVITY_NEW_TASK, so it opens
                        // as a separate task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    })
                .setNegativeButton(
                    translate(R.string.cancel, viewModel.language.value),
                    DialogInterface.OnClickListener { _, _ ->
                    }).create().show()
        } else {
            val intent = Intent(context!!, ScanActivity::class.java)
            intent.putExtra("selectContent", 4)
            // The result of the fragment's own startActivityForResult is delivered back to
            // onActivityResult below, under REQUEST_GETTING_IMAGE.
            startActivityForResult(intent, REQUEST_GETTING_IMAGE)
        }
    }, {
        if (ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            AlertDialog.Builder(context!!)
                .setMessage(
                    translate(
                        R.string.need_storage_permission,
                        viewModel.language.value
                    )
                )
                .setPositiveButton(
                    translate(R.string.go_to_settings, viewModel.language.value),
                    DialogInterface.OnClickListener { _, _ ->
                        val intent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:jp.co.lanlenix.drill")
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    })
                .setNegativeButton(
                    translate(R.string.cancel, viewModel.language.value),
                    DialogInterface.OnClickListener { _, _ ->
                    }).create().show()
        } else {
            // This is the same scan launch as the camera path, but with selectContent 5 instead of
            // 4.
            val intent = Intent(context!!, ScanActivity::class.java)
            intent.putExtra("selectContent", 5)
            startActivityForResult(intent, REQUEST_GETTING_IMAGE)
        }
    })


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.tab_answer_edit, container, false)
        titleEditText = view.findViewById(R.id.answer_edit_title_text)
        textInput = view.findViewById(R.id.answer_edit_text_container)
        editText = view.findViewById(R.id.answer_edit_text)
        editImageContainer = view.findViewById(R.id.answer_edit_image_container)
        editImageUploader = view.findViewById(R.id.answer_edit_image_uploader)
        carouselView = view.findViewById(R.id.carousel_view)
        addImageButton = view.findViewById(R.id.add_answer_image_button)


        // setup fills the fields before bind attaches the observers, so the observers first run
        // with the views already holding the view model's values.
        setup()
        bind()
        return view
    }

    private fun setup() {
        // The saved values are written before the watchers are added, so this initial fill does
        // not call updateTitle or updateText back.
        titleEditText.setText(viewModel.editingTitle.value)
        editText.setText(viewModel.editingText.value)
        titleEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Every edit, including clearing the field, is sent as a whole string. The
            // editingTitle observer then restores the placeholder hint when the string is empty.
            override fun afterTextChanged(s: Editable) {
                viewModel.updateTitle(s.toString())
            }
        })
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                viewModel.updateText(s.toString())
            }
        })
        // The chooser is shown through a transaction that is put on the back stack. The
        // empty-state uploader and the add button below open it the same way.
        editImageUploader.setOnClickListener {
            fragmentManager?.beginTransaction()?.addToBackStack(null)
                ?.let { imageChooserFragment.show(it, "chooser") }
        }
        // Each page decodes its bitmap from the stored bytes when the carousel asks for that
        // position, so no Bitmap objects are kept in the view model.
        carouselView.setImageListener { position, imageView ->
            imageView.setImageBitmap(
                BitmapFactory.decodeByteArray(
                    viewModel.images.list[position],
                    0,
                    viewModel.images.list[position].size
                )
            )
            imageView.adjustViewBounds = true
        }
        // This only sets the starting count. Later changes come through the images observer in
        // bind.
        carouselView.pageCount = viewModel.images.list.size
        carouselView.setImageClickListener(object : ImageClickListener {
            override fun onClick(position: Int) {
                // The removal callback captures the tapped position. For example, tapping page 2
                // passes a callback that calls removeImage(2) on the list as it is at that time.
                val screenOnStoreImageTap =
                    viewModel.getScreenOnStoreImageTap(
                        viewModel.images.list[position],
                        {
                            viewModel.removeImage(position)
                        })
                navigateLikeModal(screenOnStoreImageTap)
            }
        })
        addImageButton.text = translate(R.string.add_image, viewModel.language.value)
        addImageButton.setOnClickListener {
            fragmentManager?.beginTransaction()?.addToBackStack(null)
                ?.let { imageChooserFragment.show(it, "chooser") }
        }
    }

    private fun bind() {
        // The hint is set only when the value equals the empty string. A non-empty value leaves
        // the hint as it was.
        viewModel.editingTitle.observe { value ->
            if (value == "") {
                titleEditText.hint = viewModel.titlePlaceholder.value
            }
        }
        viewModel.editingText.observe { value ->
            if (value == "") {
                editText.hint = viewModel.bodyPlaceholder.value
            }
        }
        viewModel.answerType.observe { value ->
            if (value.name == AnswerType.IMAGE.name) {
                textInput.visibility = View.GONE
                editImageContainer.visibility = View.VISIBLE
                editImageUploader.setBackgroundResource(R.drawable.answer_image_background)
            } else {
                textInput.visibility = View.VISIBLE
                editImageContainer.visibility = View.GONE
                addImageButton.visibility = View.GONE
            }
        }
        // An empty list shows the uploader alone. A non-empty list shows the carousel and the add
        // button instead.
        viewModel.images.observe { value, _ ->
            if (value.size == 0) {
                editImageUploader.visibility = View.VISIBLE
                carouselView.visibility = View.GONE
                addImageButton.visibility = View.GONE
            } else {
                editImageUploader.visibility = View.GONE
                carouselView.visibility = View.VISIBLE
                addImageButton.visibility = View.VISIBLE
                // The page count is updated before the adapter is notified, so the pager redraws
                // with the new number of pages. For example, after a third image is added it shows
                // pages 0 to 2.
                carouselView.pageCount = value.size
                carouselView.containerViewPager.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This stays true unless both checks pass. With the camera granted but storage denied, it
        // remains true.
        var requirePermission = true
        if (ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                requirePermission = false
            }
        }
        // The explanation dialog appears only for image answers. OK requests camera, read and
        // write storage together, and because requestPermissions is called on the activity, the
        // grant result goes to that activity, not to this fragment.
        if (viewModel.answerType.value == AnswerType.IMAGE && requirePermission) {
            AlertDialog.Builder(context!!)
                .setTitle(
                    translate(
                        R.string.about_permission,
                        viewModel.language.value
                    )
                )
                .setMessage(
                    translate(
                        R.string.request_permission_description,
                        viewModel.language.value,
                        translate(
                            R.string.image_answer,
                            viewModel.language.value
                        )
                    )
                )
                .setPositiveButton("OK",
                    DialogInterface.OnClickListener { _, _ ->
                        ActivityCompat.requestPermissions(
                            appActivity!!,
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), REQUEST_PERMISSION
                        )
                    })
                .create().show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("onActivityResult")
        // Cancelled scans and other request codes are ignored. A successful scan must carry a
        // "scannedResult" Uri in its extras.
        if (requestCode == REQUEST_GETTING_IMAGE && resultCode == Activity.RESULT_OK) {
            val uri = data!!.extras!!.getParcelable<Uri>("scannedResult")!!
            try {
                // openInputStream may return null. In that case bitmap stays null and no image is
                // added. use closes the stream after decoding.
                val bitmap = appActivity!!.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                // The scanned file is removed once its bitmap has been loaded
                appActivity!!.contentResolver.delete(uri, null, null)
                if (bitmap != null) {
                    val bs = ByteArrayOutputStream()
                    // The bitmap is re-encoded as JPEG at quality 100, and these bytes are what
                    // the carousel later decodes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs)
                    viewModel.addImage(bs.toByteArray())
                }
            } catch (e: IOException) {
                // An IOException is only printed, so that scan adds no image.
                e.printStackTrace()
            }
        }
    }
}
