/*
 * A full-screen dialog edits an answer, with tabbed pages from TabAdapter and a toolbar for
 * closing, completing and memorizing. The same AnswerEditorViewModel is shared by the pages, the
 * toolbar actions and the unsaved-changes prompt. Closing by the icon or by Back goes through
 * onDismiss, which checks the view model's dirty flags and either opens CancelDialogFragment or
 * dismisses. The views must be found in onCreateView before setup and bind run, and before
 * onViewCreated attaches the adapter.
 */
package jp.co.lanlenix.drill.screen

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate

class LessonAnswerEditorFragment(val viewModel: AnswerEditorViewModel) : DialogFragment() {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var textView: TextView
    private lateinit var toolbar: Toolbar



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME, together with the MATCH_PARENT layout set in onStart, lets the editor
        // fill the whole screen instead of showing as a framed popup.
        setStyle(DialogFragment.STYLE_NO_FRAME,
            R.style.DialogFragmentStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back goes through onDismiss like the close icon, so a prompt opens over the editor.
        val dialog = object : Dialog(context!!) {
            override fun onBackPressed() {
                this@LessonAnswerEditorFragment.onDismiss(this)
            }
        }
        // The title feature must be requested before the dialog's content is set, so it is done
        // here while the dialog is built.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        return dialog
    }


    override fun onDismiss(dialog: DialogInterface) {
        // Any unsaved title, text or image change asks for confirmation instead of closing.
        // dismiss() calls this too, once the window is gone, and then nothing is asked.
        if ((dialog as Dialog).isShowing && (viewModel.isDirtyTitle.value || viewModel.isDirtyText.value || viewModel.isDirtyImages)) {
            showAlertDialog()
        } else {
            this.dismiss()
        }
    }

    private fun showAlertDialog() {
        val dialogfragment =
            CancelDialogFragment(CancelDialogClick(this, viewModel))

        // The prompt goes into this fragment's own child manager, so it belongs to the editor
        // rather than to the host screen.
        dialogfragment.show(childFragmentManager.beginTransaction().addToBackStack(null), "hoge")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_answer_editor, container, false)

        // These lateinit fields must be assigned before setup and bind, which both read them.
        viewPager = root.findViewById(R.id.pager)
        tabLayout = root.findViewById(R.id.tabs)
        textView = root.findViewById(R.id.answer_edit_heading_text)
        toolbar = root.findViewById(R.id.toolbar)
        setup()
        bind()
        return root
    }

    /**
     * The pager already exists from onCreateView, so the adapter can be attached and the tabs
     * linked to it here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Create an adapter that knows which fragment should be shown on each page
        val adapter = TabAdapter(childFragmentManager, viewModel)

        // Set the adapter onto the view pager
        viewPager.adapter = adapter


        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager)

    }

    private fun complete() {
        this.dismiss()
    }


    private fun setup() {
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp)

        toolbar.inflateMenu(R.menu.text_answer_editor_menu)

        toolbar.background = ColorDrawable(Color.WHITE)

        // The close icon uses the same dirty check as Back, and does nothing when the dialog is
        // null.
        toolbar.setNavigationOnClickListener {
            this.dialog?.let {
                this.onDismiss(it)
            }
        }

        toolbar
            .setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.action_complete -> {
                        // The answer type is matched by its name: TEXT and IMAGE save their own
                        // data, and any other type saves nothing but still closes.
                        if (viewModel.answerType.value.name == "TEXT") {
                            viewModel.saveTextAnswer()
                        } else if (viewModel.answerType.value.name == "IMAGE") {
                            viewModel.saveImageAnswer()
                        }
                        // Calling dismiss directly skips the prompt, because onDismiss only asks
                        // while the window is still showing.
                        this.dismiss()
                        true
                    }
                    R.id.action_memorize -> {
                        // Only the positive button memorizes, then shows a second message;
                        // cancelling does nothing. Either way the editor stays open.
                        AlertDialog.Builder(context!!)
                            .setTitle(translate(R.string.confirm, viewModel.language.value))
                            .setMessage(translate(R.string.memorize_confirmation, viewModel.language.value))
                            .setPositiveButton(
                                translate(R.string.save, viewModel.language.value)
                            ) { _, _ ->
                                viewModel.memorize()
                                AlertDialog.Builder(context!!)
                                    .setMessage(translate(R.string.memorized, viewModel.language.value))
                                    .setPositiveButton("OK") { _, _ ->
                                    }
                                    .create().show()
                            }
                            .setNegativeButton(translate(R.string.cancel, viewModel.language.value)
                            ) { _, _ -> }
                            .create().show()
                        // Returning true marks the item as handled; any other id falls through to
                        // false.
                        true
                    }
                    else -> false
                }
            }
    }



    private fun bind() {
        // The heading text follows the view model.
        viewModel.heading.observe {
            textView.text = it
        }

        viewModel.language.observe {
            // The toolbar title is translated again each time the language changes.
            toolbar.title = translate(R.string.answer, it)
        }
    }


    override fun onStart() {
        super.onStart()
        this.dialog?.let {
            // The window exists by onStart, so its size is set here; both MATCH_PARENT values make
            // it fill the screen.
            it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }


    override fun onResume() {
        super.onResume()
        // Tracking runs on every resume, not only the first time the editor opens.
        viewModel.trackScreen()
    }


    /**
     * Handles the unsaved-changes prompt. Both choices close the editor, not the prompt passed in.
     */
    class CancelDialogClick(
        val editor: DialogFragment
        , val viewModel: AnswerEditorViewModel
    ) : OnDialogClick {

        /**
         * This saves the same way as the complete action, by answer type, before closing the
         * editor.
         */
        override fun onDialogSaveClick(dialog: DialogFragment) {
            if (viewModel.answerType.value.name == "TEXT") {
                viewModel.saveTextAnswer()
            } else if (viewModel.answerType.value.name == "IMAGE") {
                viewModel.saveImageAnswer()
            }
            this.editor.dismiss()
        }

        override fun onDialogDiscardClick(dialog: DialogFragment) {
            this.editor.dismiss()
        }

    }
}
