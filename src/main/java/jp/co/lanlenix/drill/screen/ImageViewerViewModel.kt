/*
 * Supplies the image viewer with observable image bytes, delete-button visibility, a delete
 * callback and language, plus deleteImage.
 */
package jp.co.lanlenix.drill.screen

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.model.Lang

interface ImageViewerViewModel {

    val image: Observable<ByteArray>
    val showsDeleteButton: Observable<Boolean>
    val deleteActionCallback: Observable<() -> Unit>
    val language: Observable<Lang>
    fun deleteImage()

}
