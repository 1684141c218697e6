/*
 * Base for screens hosted in an AppCompatActivity. It resets the action bar in onCreateView and
 * clears the options menu. It also offers helpers to push a fragment onto the back stack and to
 * show a dialog fragment with a slide animation. Other helpers load an image with Glide from a
 * URL, a file or content URI, or a resource name, and open a URL in another app. A subclass that
 * overrides onCreateView gets the action bar update only by calling super.
 */
package jp.co.lanlenix.drill.screen

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import jp.co.lanlenix.drill.R

abstract class BaseFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        updateActionBar()
        return null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes any items already in the menu, so a subclass that calls super first adds its
        // items to an empty menu.
        menu.clear()
    }

    open fun updateActionBar() {
        appActivity?.supportActionBar?.also {
            it.title = ""
            // The up arrow appears only when the back stack holds at least one entry, as computed
            // by showsBackBarButton.
            it.setDisplayHomeAsUpEnabled(showsBackBarButton)
            it.setBackgroundDrawable(ColorDrawable(Color.parseColor("#008577")))
        }
    }

    /*
        バックスタックに画面が積まれている場合は戻るボタンを表示するのでtrue
     */
    protected val showsBackBarButton: Boolean
        get() {
            val fragmentManager = appActivity?.supportFragmentManager
            // False also when the fragment is not attached to an AppCompatActivity.
            return (fragmentManager != null && fragmentManager.backStackEntryCount > 0)
        }

    protected val appActivity: AppCompatActivity?
        get(): AppCompatActivity? {
            return activity as? AppCompatActivity
        }

    protected fun navigate(nextScreen: Fragment) {
        val fm = appActivity?.supportFragmentManager
        val trans = fm?.beginTransaction()

        // カスタムアニメーション(下記順番注意)
        trans?.setCustomAnimations(
                R.anim.nav_default_enter_anim,
                R.anim.nav_default_exit_anim,
                R.anim.nav_default_pop_enter_anim,
                R.anim.nav_default_pop_exit_anim
        )
        // add keeps the previous fragment in the container beneath this one instead of replacing
        // it. addToBackStack lets Back pop this one off.
        trans?.add(R.id.fragment_container, nextScreen, "baseFragment")
        trans?.addToBackStack(null)
        trans?.commit()
    }

    protected fun navigateLikeModal(nextScreen: DialogFragment) {
        val fm = appActivity?.supportFragmentManager
        val trans = fm?.beginTransaction()

        // カスタムアニメーション(下記順番注意)
        trans?.setCustomAnimations(
                R.anim.design_bottom_sheet_slide_in,
                R.anim.design_bottom_sheet_slide_out
        )
        trans?.addToBackStack(null)
        // DialogFragment.show commits the given transaction itself, so no commit call follows.
        trans?.let { nextScreen.show(it, "dialog_fragment") }
    }

    /*
        URLかアセット名どっちでも対応してくれるようにすると
        今後の開発がラクラクです。
     */
    // TODO: 外部からGlide の Request Manager を取得できるようにすべき
    protected fun setImageView(imageView: ImageView, imagePath: String) {
        // Skips loading when the fragment is not added, because Glide.with(this) and resources
        // need an attached fragment.
        if (isAdded) {
            var glideRequest: RequestBuilder<*>? = null

            when {
                imagePath.startsWith("http:") || imagePath.startsWith("https:") -> {
                    // リモート
                    glideRequest = Glide.with(this).load(imagePath)
                }
                imagePath.startsWith("file:") || imagePath.startsWith("content:") -> {
                    // 内部ストレージ
                    glideRequest = Glide.with(this).load(imagePath)
                }
                else -> {
                    // アセット
                    val assetId = resources.getIdentifier(imagePath, null, null)
                    // Any other path is treated as a resource name for getIdentifier. With no type
                    // or package passed, it must be a full name such as package:type/name.
                    glideRequest = Glide.with(this).load(assetId)
                }
            }

            glideRequest?.into(imageView)
        }
    }

    protected fun openURL(url: String) {
        val uri = Uri.parse(url)
        // Hands the URI to whichever app handles ACTION_VIEW for it.
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
