/*
 * Shows one lesson screen. The fragment inflates its layout and caches its views. It then applies
 * the lock state and short-screen sizing once in setup, and bind observes the view model so later
 * changes to language, titles, image, HTML content and lock state reach the views. A locked lesson
 * swallows scroll touches and shows a fade overlay, a paid notice and a purchase button in place
 * of the start button. Two top-level helpers build styled text: one shrinks a price suffix, the
 * other turns two substrings into tappable links.
 */
package jp.co.lanlenix.drill.screen

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import jp.co.lanlenix.drill.MainActivity
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang

class LessonFragment(private val viewModel: LessonViewModel) : BaseFragment() {

    /**
     * Every lateinit view below is assigned in onCreateView before setup and bind read it; reading
     * one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var scrollView: ScrollView
    private lateinit var imageView: ImageView
    private lateinit var courseTextView: TextView
    private lateinit var textView: TextView
    private lateinit var webView: WebView
    private lateinit var startButton: Button
    private lateinit var purchaseButton: Button
    private lateinit var fade: LinearLayout
    private lateinit var paidLessonNotice: LinearLayout
    private lateinit var paidLessonNoticeTitle: TextView
    private lateinit var paidLessonNoticeBody: TextView
    private lateinit var paidLessonNoticeImage: ImageView
    private lateinit var paidLessonNoticeTitleTopSpace: Space
    private lateinit var paidLessonNoticeTitleBottomSpace: Space

    //region LifeCycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class result is ignored; this fragment returns its own inflated layout instead.
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_lesson, container, false)
        scrollView = view.findViewById(R.id.lesson_scroll_view)
        imageView = view.findViewById(R.id.lesson_image)
        courseTextView = view.findViewById(R.id.lesson_course_text)
        textView = view.findViewById(R.id.lesson_text)
        webView = view.findViewById(R.id.lesson_web_view)
        startButton = view.findViewById(R.id.lesson_start_button)
        purchaseButton = view.findViewById(R.id.purchase_button)
        fade = view.findViewById(R.id.lesson_preview_fade_container)
        paidLessonNotice = view.findViewById(R.id.paid_lesson_notice)
        paidLessonNoticeTitle = view.findViewById(R.id.paid_lesson_notice_title)
        paidLessonNoticeBody = view.findViewById(R.id.paid_lesson_notice_body)
        paidLessonNoticeImage = view.findViewById(R.id.paid_lesson_notice_image)
        paidLessonNoticeTitleTopSpace = view.findViewById(R.id.paid_lesson_notice_title_top_space)
        paidLessonNoticeTitleBottomSpace = view.findViewById(R.id.paid_lesson_notice_title_bottom_space)
        // setup must run before bind only in the sense that both need the fields above; setup
        // reads the current values once, while bind reacts to later changes.
        setup()
        bind()
        return view
    }
    //endregion LifeCycle

    private fun setup() {
        // Reads the current lock value directly; the isLocked observer in bind repeats this branch
        // and also swaps the buttons and notice.
        if (viewModel.isLocked.value) {
            // Consume all touches so a locked lesson can't be scrolled
            scrollView.setOnTouchListener { _, event -> true }
            fade.visibility = View.VISIBLE
        } else {
            // Removing the listener lets the scroll view handle touches normally again.
            scrollView.setOnTouchListener(null)
            fade.visibility = View.GONE
        }
        startButton.setOnClickListener {
            navigate(viewModel.getScreenOnStartTap())
        }
        purchaseButton.setOnClickListener {
            viewModel.purchaseLesson()
        }
        // On short screens the paid notice shrinks: 15 dp spacers, a 100 by 72 dp image, 13 sp
        // title, 11 sp body and 1.2 times line spacing.
        if (isShortScreen) {
            setLayoutHeightInDIP(paidLessonNoticeTitleTopSpace, 15)
            setLayoutHeightInDIP(paidLessonNoticeTitleBottomSpace, 15)
            setLayoutWidthInDIP(paidLessonNoticeImage, 100)
            setLayoutHeightInDIP(paidLessonNoticeImage, 72)
            setTextSizeInSP(paidLessonNoticeTitle, 13)
            setTextSizeInSP(paidLessonNoticeBody, 11)
            paidLessonNoticeBody.setLineSpacing(0f, 1.2f)
        }
    }

    private fun bind() {
        // The price is read when the language changes, so the button text is rebuilt only on a
        // language change; the price sits in full-width parentheses and is drawn at 15 dp.
        viewModel.language.observe { lang: Lang ->
            purchaseButton.changeSizeOfText(translate(R.string.purchase_lesson, lang), "（${viewModel.localizedPrice.value}）", 15)
            paidLessonNoticeTitle.text = translate(R.string.paid_lesson_notice_title, lang)
            paidLessonNoticeBody.text = translate(R.string.paid_lesson_notice_body, lang)
        }
        // updateActionBar reads viewModel.title.value, so the new title is already current when
        // this observer runs.
        viewModel.title.observe { title ->
            updateActionBar()
            textView.text = title
        }
        viewModel.courseTitle.observe { title ->
            courseTextView.text = title
        }
        viewModel.heroImage.observe {
            setImageView(imageView, it)
        }
        viewModel.contentHTML.observe {
            webView.loadUrl("file:///android_asset/$it")
        }
        // Each branch sets all five views, so toggling the lock in either direction leaves no
        // leftover state from the other.
        viewModel.isLocked.observe { isLocked ->
            if (isLocked) {
                startButton.visibility = View.GONE
                purchaseButton.visibility = View.VISIBLE
                paidLessonNotice.visibility = View.VISIBLE
                scrollView.setOnTouchListener { _, event -> true }
                fade.visibility = View.VISIBLE
            } else {
                startButton.visibility = View.VISIBLE
                purchaseButton.visibility = View.GONE
                paidLessonNotice.visibility = View.GONE
                scrollView.setOnTouchListener(null)
                fade.visibility = View.GONE
            }
        }
    }

    /**
     * When appActivity or its action bar is null the title is not set.
     */
    override fun updateActionBar() {
        super.updateActionBar()
        appActivity?.supportActionBar?.title = viewModel.title.value
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the background, so the screen is tracked
        // each time it becomes visible.
        viewModel.trackScreen()
    }

    /**
     * applyDimension turns dp into pixels and toInt truncates; 100 dp at density 2.625 gives
     * 262.5, stored as 262. Reassigning layoutParams makes the view lay out again.
     */
    private fun setLayoutWidthInDIP(view: View, width: Int) {
        val layoutParams = view.layoutParams
        layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width.toFloat(), resources.displayMetrics).toInt()
        view.layoutParams = layoutParams
    }

    private fun setLayoutHeightInDIP(view: View, height: Int) {
        val layoutParams = view.layoutParams
        layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height.toFloat(), resources.displayMetrics).toInt()
        view.layoutParams = layoutParams
    }

    /**
     * Sizes in sp follow the user's font scale as well as density.
     */
    private fun setTextSizeInSP(textView: TextView, size: Int) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    private val isShortScreen: Boolean
        get() {
            val displayMetrics = resources.displayMetrics
            // Height in dp is pixels divided by density. For example, 1920 px at density 3.0 gives
            // 640 dp, which still counts as short because the limit is inclusive.
            val dpHeight = displayMetrics.heightPixels / displayMetrics.density
            return dpHeight <= 640
        }
}

/**
 * The span starts where purchaseText ends, so only the price is resized, and the true flag reads
 * size as dip. With purchaseText "Buy" and price "（$1）" the builder has length 7 and the span
 * covers indices 3 to 7.
 */
fun TextView.changeSizeOfText(purchaseText:String, price: String, size:Int) {
    val builder = SpannableStringBuilder(purchaseText + price);
    builder.setSpan(
        AbsoluteSizeSpan(size, true), purchaseText.length, builder.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    setText(builder)
}

/**
 * Marks the first occurrence of terms and of policy inside target with a ClickableSpan that opens
 * a fixed address through an ACTION_VIEW intent started from MainActivity.instance. The spans
 * react to taps only if the TextView showing them has a movement method such as
 * LinkMovementMethod.
 */
fun createLinkSpannable(target: String, terms: String, policy: String): SpannableStringBuilder
{
    val builder = SpannableStringBuilder(target)

    val term_start = target.indexOf(terms)
    // The end index is exclusive; terms found at index 10 with length 5 gives a span from 10 to
    // 15.
    val term_end = term_start + terms.length

    val policy_start = target.indexOf(policy)
    val policy_end = policy_start + policy.length

    val term_url = Uri.parse("https://app.example/termsofuse.html")
    val policy_url = Uri.parse("https://app.example/privacypolicy.html")

    builder.setSpan(object : ClickableSpan(){
        override fun onClick(widget: View) {
            println("terms clicked")
            val intent = Intent(Intent.ACTION_VIEW, term_url)
            MainActivity.instance.startActivity(intent)
        }
        // Keeps the default link paint from super, then replaces its color and removes the
        // underline.
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#29ABE3")
            ds.isUnderlineText = false
        }
    }, term_start, term_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    // Same as the terms span above but for the policy substring and its address.
    builder.setSpan(object : ClickableSpan(){
        override fun onClick(widget: View) {
            println("policy clicked")
            val intent = Intent(Intent.ACTION_VIEW, policy_url)
            MainActivity.instance.startActivity(intent)

        }
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#29ABE3")
            ds.isUnderlineText = false
        }
    }, policy_start, policy_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    return builder
}
