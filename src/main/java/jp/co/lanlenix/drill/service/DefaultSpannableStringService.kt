/*
 * Turns memo text plus stored images into styled text with tappable inline pictures, and back
 * again. encode starts one asynchronous Glide load per MemoImage through loadImageIntoSpan and
 * calls back once every load has placed its spans or failed. decode pulls each ImageSpan out as
 * JPEG bytes plus its character offset and returns the plain string. Both directions key images by
 * character offset, with each image covering one character of the text.
 */
package jp.co.lanlenix.drill.service

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import io.realm.RealmList

import java.io.ByteArrayOutputStream

import jp.co.lanlenix.drill.model.MemoImage

class DefaultSpannableStringService(
    private val fragment: Fragment,
) : SpannableStringService {
    /**
     * The same builder is handed to onComplete, already carrying every span that loaded; images
     * whose load failed are simply absent from it.
     */
    override fun encode(
        text: String,
        images: RealmList<MemoImage>,
        onComplete: (SpannableStringBuilder) -> Unit,
        onImageClick: (ByteArray) -> Unit,
    ) {
        val ssb = SpannableStringBuilder(text)

        if (images.size > 0) {
            // 件数チェックと比較用のカウンタ
            var cnt = 0

            // Loads may finish in any order, but each span goes at its own absolute offset and the
            // counter only compares totals, so the result does not depend on that order.
            images.forEachIndexed { _, image ->
                loadImageIntoSpan(
                    spannable = ssb,
                    imageData = image.image,
                    position = image.position.toInt(),
                    onImageClick = onImageClick,
                    onComplete = {
                        cnt++
                        if (cnt == images.size) onComplete(ssb)
                    }
                )
            }
        } else {
            // 画像なし → 即完了
            onComplete(ssb)
        }
    }

    override fun decode(spannableString: SpannableStringBuilder): Pair<String, RealmList<MemoImage>> {
        val images = RealmList<MemoImage>()

        val spans = spannableString.getSpans(0, spannableString.length, ImageSpan::class.java)
            // 複数枚ある場合は開始位置順にソートしておく
            .also { if (it.size > 1) it.sortBy { sp -> spannableString.getSpanStart(sp) } }

        for (sp in spans) {
            // Removing a span leaves the characters in place, so every recorded offset stays valid
            // when encode places the image again.
            val pos = spannableString.getSpanStart(sp)

            // Drawable → Bitmap → byte[] へ
            val drawable = sp.drawable as BitmapDrawable
            val bitmap: Bitmap = drawable.bitmap
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            val data = out.toByteArray()

            images.add(MemoImage(data, pos.toLong()))
            spannableString.removeSpan(sp)
        }

        // Only ImageSpans are removed explicitly, but toString drops all span markup, so the memo
        // is the plain characters, including the one each image covered.
        val memo = spannableString.toString()
        return memo to images
    }

    override fun loadImageIntoSpan(
        spannable: Spannable,
        imageData: ByteArray,
        position: Int,
        onImageClick: (ByteArray) -> Unit,
        onComplete: (() -> Unit)?
    ) {
        // Glide is tied to the fragment's lifecycle and decodes at a requested size of 1280 by
        // 1280; the callbacks run after the load, so the spans appear after this method returns.
        Glide.with(fragment)
            .asBitmap()
            .load(imageData)
            .into(object : CustomTarget<Bitmap>(1280, 1280) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // 表示サイズ調整
                    val drawable = BitmapDrawable(fragment.resources, resource)
                    val density = fragment.resources.displayMetrics.density.toDouble()
                    // Width is clamped between 100 and 200 density-independent pixels and height
                    // follows the aspect ratio; at density 2, a 1000x500 bitmap becomes 400x200
                    // pixels and a 150-pixel-wide one is enlarged to 200 wide.
                    val desiredWidth = minOf(maxOf(resource.width.toDouble(), density * 100), density * 200)
                    drawable.setBounds(
                        0, 0,
                        desiredWidth.toInt(),
                        (desiredWidth * resource.height / resource.width).toInt()
                    )

                    // ImageSpan を挿入
                    val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
                    // Both spans cover position to position + 1, so setSpan throws unless position
                    // is below the text length.
                    spannable.setSpan(imageSpan, position, position + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    // 画像タップリスナ
                    spannable.setSpan(
                        object : ClickableSpan() {
                            override fun onClick(widget: View) { onImageClick(imageData) }
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.isUnderlineText = false // 下線を除去
                            }
                        },
                        position,
                        position + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // 完了通知
                    onComplete?.invoke()
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

                // An image that cannot be loaded gets no span but still counts as done.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    onComplete?.invoke()
                }
            })
    }
}
