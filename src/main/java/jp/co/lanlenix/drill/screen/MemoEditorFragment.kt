/*
 * Edits one memo's text with inline images on top of MemoEditorViewModel. onCreateView inflates
 * the layout, calls setup to wire the listeners and then bind to observe the view model. A memo
 * from the view model is turned into styled text by SpannableStringService, and saving decodes the
 * text back into text and image data. isShowKeyboard drives edit mode: the options menu, the
 * bottom bars and the soft keyboard. isDirty decides whether a save happens; it is cleared after a
 * memo loads and set when an image is inserted.
 */
package jp.co.lanlenix.drill.screen

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scanlibrary.ScanActivity

import java.io.ByteArrayOutputStream
import java.io.IOException

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.service.DefaultSpannableStringService
import jp.co.lanlenix.drill.service.SpannableStringService

class MemoEditorFragment(val viewModel: MemoEditorViewModel) : BaseFragment() {
  /**
   * Registered as the EditText's text watcher in setup; the undo and redo buttons replay its
   * history onto the current text, and bind swaps their icons from viewModel.hasUndos and
   * hasRedos.
   */
  private val historian: EditHistorian = EditHistorian(viewModel)
  private lateinit var editText: MemoEditText
  private lateinit var undoButton: Button
  private lateinit var redoButton: Button
  private lateinit var addImageButton: Button
  private lateinit var deleteButton: Button
  private lateinit var createButton: Button
  private lateinit var keyboardTool: View
  private lateinit var memoFooter: View
  private lateinit var bottomNavigation: BottomNavigationView

  private lateinit var spannableStringService: SpannableStringService

  /**
   * Both callbacks read context!! when they run, so they only work while the fragment is attached.
   * The first checks CAMERA and the second READ_EXTERNAL_STORAGE. Each starts ScanActivity, and
   * the result comes back in onActivityResult under REQUEST_GETTING_IMAGE.
   */
  private val imageChooserFragment = ImageChooserFragment(viewModel.language, {
    context!!.let {
      // Only PERMISSION_DENIED leads to the settings dialog; any other result starts the scanner
      // directly.
      when(ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA)) {
        PackageManager.PERMISSION_DENIED -> {
          AlertDialog.Builder(it).apply {
            setMessage(translate(R.string.need_camera_permission, viewModel.language.value))
            setPositiveButton(translate(R.string.go_to_settings, viewModel.language.value)) {_, _ ->
              val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
              // Points the app-details settings screen at the package named in the URI. NEW_TASK
              // launches it as a separate task.
              intent.data = Uri.parse("package:jp.co.lanlenix.drill")
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              startActivity(intent)
            }
            // The cancel button only closes the dialog.
            setNegativeButton(translate(R.string.cancel, viewModel.language.value)) { _, _ -> }
          }.create().show()
        }
        else -> {
          val i = Intent(it, ScanActivity::class.java)
          // The extra is 4 here and 5 in the storage branch, so ScanActivity can tell the two
          // chooser actions apart.
          i.putExtra("selectContent", 4)
          startActivityForResult(i, REQUEST_GETTING_IMAGE)
        }
      }
    }
  }, {
    context!!.let {
      // Same flow as the camera branch, but it checks the storage read permission.
      when(ContextCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        PackageManager.PERMISSION_DENIED -> {
          AlertDialog.Builder(it).apply {
            setMessage(translate(R.string.need_storage_permission, viewModel.language.value))
            setPositiveButton(translate(R.string.go_to_settings, viewModel.language.value)) {_, _ ->
              val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
              intent.data = Uri.parse("package:jp.co.lanlenix.drill")
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              startActivity(intent)
            }
            setNegativeButton(translate(R.string.cancel, viewModel.language.value)) { _, _ ->}
          }.create().show()
        }
        else -> {
          val i = Intent(it, ScanActivity::class.java)
          i.putExtra("selectContent", 5)
          startActivityForResult(i, REQUEST_GETTING_IMAGE)
        }
      }
    }
  })

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Created in onCreate because bind, which runs later in onCreateView, already calls encode on
    // it.
    spannableStringService = DefaultSpannableStringService(this)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    val view = inflater.inflate(R.layout.fragment_memo_editor, container, false)
    editText = view.findViewById(R.id.memo_edit_text)
    undoButton = view.findViewById(R.id.memo_editor_undo_button)
    redoButton = view.findViewById(R.id.memo_editor_redo_button)
    addImageButton = view.findViewById(R.id.memo_editor_add_image_button)
    deleteButton = view.findViewById(R.id.memo_editor_delete_button)
    createButton = view.findViewById(R.id.memo_editor_create_button)
    keyboardTool = view.findViewById(R.id.memo_editor_keyboard_tool)
    memoFooter = view.findViewById(R.id.memo_editor_bottom_area)
    // Looked up in the host activity, not in this layout, because edit mode hides and shows it;
    // appActivity!! throws if the fragment is detached.
    bottomNavigation = this.appActivity!!.findViewById(R.id.bottom_navigation)

    setup()
    bind()

    return view
  }

  /**
   * 実行時の権限を要求 権限の許可が確認されていなければ、ダイアログを表示する
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The dialog shows when either checked permission is missing. OK then requests three
    // permissions, including WRITE_EXTERNAL_STORAGE, which is not checked here.
    context!!.let {
      if (ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        val explanationDialog = AlertDialog.Builder(it)
          .setTitle(translate(R.string.about_permission, viewModel.language.value))
          .setMessage(translate(R.string.request_permission_description, viewModel.language.value, translate(R.string.ideanote, viewModel.language.value)))
          .setPositiveButton("OK") { _, _ ->
            ActivityCompat.requestPermissions(appActivity!!,
              arrayOf(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_PERMISSION)
          }
          .create()

        explanationDialog.show()
      }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)

    // bind calls setHasOptionsMenu with isShowKeyboard, so this menu only appears in edit mode.
    inflater.inflate(R.menu.memo_editor_menu, menu)

    val menuItem = menu.findItem(R.id.action_save_memo)
    val title = SpannableString(translate(R.string.complete, viewModel.language.value))
    // The span covers the whole translated title, from 0 to its length, to color it white.
    title.setSpan(ForegroundColorSpan(Color.WHITE), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    menuItem.title = title
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when(item.itemId) {
      R.id.action_save_memo -> {
        // Saves first, then leaves edit mode; the isShowKeyboard observer restores the bars and
        // hides the keyboard.
        saveMemoIfNeeded()
        viewModel.isShowKeyboard.value = false

        true
      }
      else ->
        super.onOptionsItemSelected(item)
    }
  }

  private fun setup() {
    // Needed so that clickable spans, such as inserted images, receive taps instead of only moving
    // the cursor.
    editText.movementMethod = LinkMovementMethod.getInstance()

    editText.addTextChangedListener(historian)
    // Focus is mirrored into isShowKeyboard, so tapping the text enters edit mode and losing focus
    // leaves it.
    editText.setOnFocusChangeListener { _, hasFocus ->
      viewModel.isShowKeyboard.value = hasFocus
    }

    undoButton.setOnClickListener {
      historian.undo(editText.text)
    }
    redoButton.setOnClickListener {
      historian.redo(editText.text)
    }

    addImageButton.setOnClickListener {
      // Added to the back stack so back closes the chooser; if fragmentManager is null, nothing is
      // shown.
      val transaction: FragmentTransaction? = fragmentManager?.beginTransaction()?.addToBackStack(null)
      if (transaction != null) {
        imageChooserFragment.show(transaction, "chooser")
      }
    }

    deleteButton.setOnClickListener {
      context!!.let {
        AlertDialog.Builder(it).apply {
          setTitle(translate(R.string.confirm, viewModel.language.value))
          setMessage(translate(R.string.delete_confirmation, viewModel.language.value))
          setPositiveButton(translate(R.string.delete, viewModel.language.value)) { _, _ ->
            viewModel.deleteMemo()
            fragmentManager?.popBackStack()
          }
          setNegativeButton(translate(R.string.cancel, viewModel.language.value)) { _, _ -> }
        }.create().show()
      }
    }

    createButton.setOnClickListener {
      // The current memo is saved before createNewMemo replaces it. isDirty is then cleared so the
      // new memo is not saved until it changes, and the keyboard opens for typing.
      saveMemoIfNeeded()
      viewModel.createNewMemo()
      viewModel.isDirty.value = false
      viewModel.isShowKeyboard.value = true
    }
  }

  private fun bind() {
    viewModel.title.observe {
      // Each title change rewrites the action bar title from viewModel.title.
      updateActionBar()
    }
    viewModel.isShowKeyboard.observe {
      setHasOptionsMenu(it)

      if (it) {
        bottomNavigation.visibility = View.GONE
        keyboardTool.visibility = View.VISIBLE
        memoFooter.visibility = View.GONE
        showKeyboard()
      } else {
        bottomNavigation.visibility = View.VISIBLE
        keyboardTool.visibility = View.GONE
        memoFooter.visibility = View.VISIBLE
        hideKeyboard()
      }
    }
    viewModel.hasUndos.observe {
      if (it) {
        undoButton.setBackgroundResource(R.drawable.arrow_back_black)
      } else {
        undoButton.setBackgroundResource(R.drawable.arrow_back_gray)
      }
    }
    viewModel.hasRedos.observe {
      if (it) {
        redoButton.setBackgroundResource(R.drawable.arrow_forward_black)
      } else {
        redoButton.setBackgroundResource(R.drawable.arrow_forward_gray)
      }
    }
    // encode turns the memo text and images into spannable text and passes it to the first
    // callback. The second callback receives a tapped image's data, asks the view model for a
    // screen and opens it modally.
    viewModel.memo.observe { memo ->
      spannableStringService.encode(
        memo.text,
        memo.memoImages,
        {
          editText.setText(it)
          // Loading a memo is not an edit, so isDirty is reset after setText. Otherwise an
          // unchanged memo would be saved again.
          viewModel.isDirty.value = false

          if (it.isEmpty()) {
            // An empty memo, such as a newly created one, opens straight into edit mode.
            viewModel.isShowKeyboard.value = true
          }
        },
        {
          val screen = viewModel.getScreenOnImageTap(it) {
          }
          navigateLikeModal(screen)
        })
    }
  }

  override fun updateActionBar() {
    super.updateActionBar()

    appActivity?.let {
      val bar = it.supportActionBar
      bar?.setTitle(viewModel.title.value)
    }
  }

  private fun showKeyboard() {
    editText.requestFocus()
    // Places the cursor at the end of the text before the keyboard opens.
    editText.setSelection(editText.text.length)
    val inputManager: InputMethodManager? = appActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputManager?.showSoftInput(editText, 0)
  }

  private fun hideKeyboard() {
    // The root view is made focusable and takes focus so the EditText really loses it. Losing
    // focus makes the focus listener set isShowKeyboard to false.
    view?.isFocusable = true
    view?.isFocusableInTouchMode = true
    editText.clearFocus()
    view?.requestFocus()

    val inputManager: InputMethodManager? = appActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
    inputManager?.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
  }

  private fun saveMemoIfNeeded() {
    // A save needs both a change and non-empty text. For example, clearing every character and
    // pressing back saves nothing, so the stored memo keeps its old content.
    if (viewModel.isDirty.value == true
      && editText.text.isNotEmpty()) {
      // decode gets a copy of the editor text and returns the plain text and image data that
      // saveMemo stores.
      val (text, images) = spannableStringService.decode(SpannableStringBuilder(editText.text))
      viewModel.saveMemo(text, images)
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // Enabled from the start and tied to this fragment's lifecycle by addCallback(this, ...), so
    // back saves before the pop and the dispatcher drops the callback when the fragment's
    // lifecycle is destroyed.
    val callback = object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        saveMemoIfNeeded()
        fragmentManager?.popBackStack()
      }
    }
    requireActivity().onBackPressedDispatcher.addCallback(this, callback)
  }

  override fun onResume() {
    super.onResume()

    viewModel.trackScreen()

    // ADJUST_RESIZE shrinks the window above the keyboard while this screen is shown; onPause sets
    // ADJUST_PAN again.
    appActivity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    // Reopens the keyboard if edit mode was on when the screen paused.
    if (viewModel.isShowKeyboard.value == true) {
      showKeyboard()
    }
  }

  override fun onPause() {
    super.onPause()

    appActivity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    if (requestCode == REQUEST_GETTING_IMAGE && resultCode == Activity.RESULT_OK) {
      // A missing intent, extras or "scannedResult" Uri throws here instead of being skipped.
      val uri: Uri = data!!.extras!!.getParcelable("scannedResult")!!
      try {
        val bitmap: Bitmap? = appActivity!!.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        val contentResolver = appActivity!!.contentResolver
        // The scanned file is deleted after it is read, even if decoding gave no bitmap.
        contentResolver.delete(uri, null, null)

        bitmap?.let {
          val byteArrayBitmapStream = ByteArrayOutputStream()
          // The image is recompressed to JPEG at quality 100, and the bitmap is recycled once its
          // bytes are taken.
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream)
          val memoImageBytes = byteArrayBitmapStream.toByteArray()
          bitmap.recycle()

          // 画像用の行を先に挿入し、その位置に画像を読み込む
          val index = editText.selectionEnd
          editText.text.insert(index, "\n  \n")

          // Example: with the cursor at 5, the text "\n  \n" goes in at 5, and the image span
          // starts at 6, on the line holding the two spaces.
          spannableStringService.loadImageIntoSpan(editText.text, memoImageBytes, index + 1,
            {
              val screen = viewModel.getScreenOnImageTap(memoImageBytes) {}
              navigateLikeModal(screen)
            }, null)

          // Set again after inserting the span so the new image responds to taps.
          editText.movementMethod = LinkMovementMethod.getInstance()

          // 画像を挿入した場合のみ変更ありとする
          viewModel.isDirty.value = true
        }
      } catch (e: IOException) {
        // Only IOException is caught and printed; the memo is then left unchanged and not marked
        // dirty.
        e.printStackTrace()
      }
    }
  }

  companion object {
    /**
     * Request codes that onActivityResult uses to recognize the scanner result; REQUEST_PERMISSION
     * tags the permission request in onViewCreated.
     */
    const val REQUEST_GETTING_IMAGE = 19
    const val REQUEST_PERMISSION = 17
  }
}
