/*
 * Builds the my-page screen, with a header (background, icon, name, id) and three menu lists:
 * signed-in, guest and common. setup() attaches a MyPageListAdapter to each list. bind() then
 * subscribes to the view model's observables, so language, login state, icon, name and id changes
 * update the views. The common list is always shown, while the login state switches between the
 * user and guest lists. Each adapter reports taps as a position, and the matching handler looks
 * that position up in the same config list the adapter renders, then chooses the action by the
 * item's label resource.
 */
package jp.co.lanlenix.drill.screen

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate

class MyPageFragment(private val viewModel: MyPageViewModel): BaseFragment() {

    private lateinit var imageView: ImageView
    private lateinit var iconView: ImageView
    private lateinit var nameText: TextView
    private lateinit var idText: TextView
    private lateinit var userRecyclerView: RecyclerView
    private lateinit var guestRecyclerView: RecyclerView
    private lateinit var commonRecyclerView: RecyclerView

    /**
     * mounted() runs once per fragment creation, before any view exists, so it cannot rely on the
     * views below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.mounted()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_my_page, container, false)

        this.imageView = rootView.findViewById(R.id.my_page_background)
        this.iconView = rootView.findViewById(R.id.my_page_icon)
        this.nameText = rootView.findViewById(R.id.my_page_name)
        this.idText = rootView.findViewById(R.id.my_page_id)
        this.userRecyclerView = rootView.findViewById(R.id.my_page_user_list)
        this.guestRecyclerView = rootView.findViewById(R.id.my_page_guest_list)
        this.commonRecyclerView = rootView.findViewById(R.id.my_page_common_list)

        // setup() must come before bind(). The language observer calls reloadData(), which
        // silently returns when a list has no adapter yet.
        setup()

        bind()

        return rootView
    }

    /**
     * List order is display order. Click handlers index these same lists by adapter position, so
     * items can be reordered freely. A new entry also needs a matching when branch, or tapping it
     * only prints a warning.
     */
    private val userMenuConfig: List<MenuItem> = listOf(
        MenuItem(R.string.edit_profile,  R.drawable.ic_settings_main_24dp),
        MenuItem(R.string.log_out,  R.drawable.sign_out),
        MenuItem(R.string.about_unsubscribe,  R.drawable.unsubscribe)
    )

    private val guestMenuConfig: List<MenuItem> = listOf(
        MenuItem(R.string.sign_up,  R.drawable.sign_up),
        MenuItem(R.string.login,  R.drawable.login)
    )

    /**
     * These entries pass no icon, so the adapter leaves each row's icon view untouched.
     */
    private val commonMenuConfig: List<MenuItem> = listOf(
        MenuItem(R.string.terms_of_service),
        MenuItem(R.string.privacy_policy),
        MenuItem(R.string.specified_commercial_transaction_law),
        MenuItem(R.string.review_this_app),
        MenuItem(R.string.bugs_and_contacts),
        MenuItem(R.string.licenses)
    )

    private fun setup() {
        // All three adapters share the language observable and read its current value when a row
        // is bound.
        this.userRecyclerView.adapter = MyPageListAdapter(viewModel.language, userMenuConfig,object: MyPageListAdapter.Listener {
            override fun onClickItem(position: Int) = onClickUserItem(position)
        })
        setupDivider(userRecyclerView, context!!.getDrawable(R.drawable.login_divider)!!)

        this.guestRecyclerView.adapter = MyPageListAdapter(viewModel.language, guestMenuConfig,object: MyPageListAdapter.Listener {
            override fun onClickItem(position: Int) = onClickGuestItem(position)
        })
        setupDivider(guestRecyclerView, context!!.getDrawable(R.drawable.login_divider)!!)

        this.commonRecyclerView.adapter = MyPageListAdapter(viewModel.language, commonMenuConfig,object: MyPageListAdapter.Listener {
            override fun onClickItem(position: Int) = onClickCommonItem(position)
        })
        setupDivider(commonRecyclerView, context!!.getDrawable(R.drawable.common_divider)!!)
    }

    private fun bind() {
        // Labels are translated only at bind time, so a language change must rebuild the id text
        // and redraw every row of all three lists.
        viewModel.language.observe{
            // The id line is the translated my_page_id label with the current id value appended.
            // The id observer below builds the same text, so it stays correct whichever value
            // changes.
            this.idText.text = translate(R.string.my_page_id, it) + viewModel.id.value
            reloadData(userRecyclerView, null)
            reloadData(guestRecyclerView, null)
            reloadData(commonRecyclerView, null)
        }
        viewModel.title.observe{ updateActionBar() }
        // In guest state the id line, background image and user list are hidden and the guest list
        // is shown. The signed-in state is the exact inverse.
        viewModel.isLoggedIn.observe{
            if (!it) { // ゲスト用表示
                idText.visibility= View.GONE
                imageView.visibility= View.GONE
                userRecyclerView.visibility= View.GONE
                guestRecyclerView.visibility = View.VISIBLE
            } else { // ログイン用表示
                idText.visibility= View.VISIBLE
                imageView.visibility= View.VISIBLE
                userRecyclerView.visibility= View.VISIBLE
                guestRecyclerView.visibility = View.GONE
            }
        }

        viewModel.iconImage.observe{
            // A null icon keeps whatever image is already shown instead of clearing it.
            if (it == null) return@observe
            this.setImageView(this.iconView, it)
            this.setImageView(this.imageView, it)
        }
        viewModel.userName.observe{
            this.nameText.text = it
        }
        viewModel.id.observe{
            this.idText.text = translate(R.string.my_page_id, viewModel.language.value) + it
        }
    }

    /**
     * Sets the title from the view model, but only when an app activity with a support action bar
     * is present.
     */
    override fun updateActionBar() {
        super.updateActionBar()

        this.appActivity?.supportActionBar?.let {
            it.title = viewModel.title.value
        }
    }

    /**
     * A null position redraws the whole list, while a number refreshes just that row.
     */
    private fun reloadData(recyclerView: RecyclerView, position: Int?) {
        val adapter = recyclerView.adapter ?: return
        if (position == null) {
            adapter.notifyDataSetChanged()
        } else {
            adapter.notifyItemChanged(position)
        }
    }

    private fun onClickUserItem(position: Int) {
        // Choosing by label resource rather than raw position keeps each action tied to its item
        // if the list order changes.
        when(userMenuConfig[position].labelResource) {
            R.string.edit_profile -> {
                navigateLikeModal(viewModel.screenOnEditUserProfileTap)
            }
            R.string.log_out -> {
                viewModel.logout()
            }
            R.string.about_unsubscribe -> {
                // 何もしない
            }
            else -> println("WARNING: Item #${position} is clicked but nothing occurred")
        }
    }

    private fun onClickGuestItem(position: Int) {
        when(guestMenuConfig[position].labelResource) {
            R.string.sign_up -> {
                navigateLikeModal(viewModel.screenOnSignUpTap)
            }
            R.string.login   -> {
                navigateLikeModal(viewModel.screenOnLoginTap)
            }
            else -> println("WARNING: Item #${position} is clicked but nothing occurred")
        }
    }

    private fun onClickCommonItem(position: Int) {
        // The first three entries open web pages, review opens the app's store listing,
        // bugs-and-contacts navigates in-app, and licenses opens the library's license screen.
        when(commonMenuConfig[position].labelResource) {
            R.string.terms_of_service -> {
                openURL("https://app.example/termsofuse.html")
            }
            R.string.privacy_policy -> {
                openURL("https://app.example/privacypolicy.html")
            }
            R.string.specified_commercial_transaction_law -> {
                openURL("https://app.example/asct.html")
            }
            R.string.review_this_app -> {
                openURL("https://play.google.com/store/apps/details?id=jp.co.lanlenix.drill")
            }
            R.string.bugs_and_contacts -> {
                navigate(viewModel.screenOnContactTap)
            }
            R.string.licenses -> {
                // Does nothing when there is no app activity. The title is passed to the license
                // screen before it is launched, translated into the current language.
                this.appActivity?.let {
                    OssLicensesMenuActivity.setActivityTitle(translate(R.string.licenses, viewModel.language.value))
                    it.startActivity(Intent(it, OssLicensesMenuActivity::class.java))
                }
            }
            else -> {
                println("WARNING: Item #${position} is clicked but nothing occurred")
            }
        }
    }


    /**
     * Adds a vertical DividerItemDecoration that draws the given drawable between rows.
     */
    private fun setupDivider(recyclerView: RecyclerView, divider: Drawable) {
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(divider)
        })
    }

    /**
     * Tracks the screen on every resume, including when returning from a screen opened on top of
     * this one.
     */
    override fun onResume() {
        super.onResume()

        viewModel.trackScreen()
    }

}
