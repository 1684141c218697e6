/*
 * Shows a three-button dialog. Cancel only closes it. Review opens a fixed store listing URL
 * through an ACTION_VIEW intent. Contact replaces the host activity's fragment container with the
 * screen that the constructor-supplied view model provides. Every action then dismisses the
 * dialog. onCreateView inflates the layout, looks up the buttons, and wires their listeners before
 * returning the view.
 */
package jp.co.lanlenix.drill.screen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import jp.co.lanlenix.drill.R

class ReviewDialogFragment(private val viewModel: ReviewDialogViewModel): DialogFragment() {
    private lateinit var cancelButton: Button
    private lateinit var reviewButton: Button
    private lateinit var contactButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_review_dialog, container, false)

        cancelButton = view.findViewById(R.id.cancel_button)
        reviewButton = view.findViewById(R.id.review_button)
        contactButton = view.findViewById(R.id.contact_button)

        // setup() reads the lateinit button fields, so it must run after the findViewById
        // assignments above; calling it earlier throws UninitializedPropertyAccessException.
        setup()
        bind()

        return view
    }

    private fun setup() {
        cancelButton.setOnClickListener {
            this.dismiss()
        }

        reviewButton.setOnClickListener {
            openURL("https://play.google.com/store/apps/details?id=jp.co.lanlenix.drill")
            this.dismiss()
        }

        contactButton.setOnClickListener {
            navigate(viewModel.screenOnContactTap)
            this.dismiss()
        }
    }

    private fun bind() {
    }

    /**
     * Any activity that handles ACTION_VIEW for this URI receives it; startActivity throws
     * ActivityNotFoundException if no activity can handle it.
     */
    protected fun openURL(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    protected fun navigate(nextScreen: Fragment) {
        (activity as? AppCompatActivity)?.supportFragmentManager?.run {
            val transaction = beginTransaction()
            transaction.setCustomAnimations(
                R.anim.nav_default_enter_anim,
                R.anim.nav_default_exit_anim,
                R.anim.nav_default_pop_enter_anim,
                R.anim.nav_default_pop_exit_anim
            )
            // replace swaps out whatever is in fragment_container, and addToBackStack(null) lets
            // Back restore it using the pop animations set above.
            transaction.replace(R.id.fragment_container, nextScreen)
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }
}
