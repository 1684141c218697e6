package jp.co.lanlenix.drill.screen

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import jp.co.lanlenix.drill.MainActivity

/**
 * Only the price is resized: the span runs from the end of purchaseText to the end, in dp. With
 * "Buy " and "500", characters 4 to 7 get the size.
 */
fun TextView.changeSizeOfText(purchaseText:String, price: String, size:Int) {
    val builder = SpannableStringBuilder(purchaseText + price);
    builder.setSpan(
        AbsoluteSizeSpan(size, true), purchaseText.length, builder.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    setText(builder)
}

fun createLinkSpannable(target: String, terms: String, policy: String): SpannableStringBuilder
{
    val builder = SpannableStringBuilder(target)

    // indexOf returns -1 when the phrase is missing, and setSpan then throws, so target must
    // contain terms and policy. Only the first match is linked.
    val term_start = target.indexOf(terms)
    val term_end = term_start + terms.length

    val policy_start = target.indexOf(policy)
    val policy_end = policy_start + policy.length

    val term_url = Uri.parse("https://app.example/termsofuse.html")
    val policy_url = Uri.parse("https://app.example/privacypolicy.html")

    builder.setSpan(object : ClickableSpan(){
        override fun onClick(widget: View) {
            println("terms clicked")
            val intent = Intent(Intent.ACTION_VIEW, term_url)
            MainActivity.getInstance().startActivity(intent)
        }
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#29ABE3")
            // Links use the same blue as the current-lesson title and drop the usual underline.
            ds.isUnderlineText = false
        }
    }, term_start, term_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    builder.setSpan(object : ClickableSpan(){
        override fun onClick(widget: View) {
            println("policy clicked")
            val intent = Intent(Intent.ACTION_VIEW, policy_url)
            MainActivity.getInstance().startActivity(intent)

        }
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#29ABE3")
            ds.isUnderlineText = false
        }
    }, policy_start, policy_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    return builder
}
