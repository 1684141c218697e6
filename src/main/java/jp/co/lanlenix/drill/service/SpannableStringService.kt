/*
 * Converts between memo text with its Realm-stored images and an editable spannable string. encode
 * delivers its result through a callback, while decode returns the text and images as a pair.
 * loadImageIntoSpan places image bytes at a position and makes them clickable.
 */
package jp.co.lanlenix.drill.service

import android.text.Spannable
import android.text.SpannableStringBuilder
import io.realm.RealmList
import jp.co.lanlenix.drill.model.MemoImage

interface SpannableStringService {
    fun encode(text: String, images: RealmList<MemoImage>, onCompleteCallback: (spannableString: SpannableStringBuilder) -> Unit, onImageClickCallback: (imageData: ByteArray) -> Unit)
    fun decode(spannableString: SpannableStringBuilder): Pair<String, RealmList<MemoImage>>
    fun loadImageIntoSpan(
        spannable: Spannable,
        imageData: ByteArray,
        position: Int,
        onImageClick: (ByteArray) -> Unit,
        onComplete: (() -> Unit)? = null
    )
}
