/*
 * Holds image-viewer state: the image bytes start empty, the delete button is shown by default,
 * and deleting does nothing until a caller puts its own action into deleteActionCallback.
 */
package jp.co.lanlenix.drill.viewmodel

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.screen.ImageViewerViewModel
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultImageViewerViewModel(private val store: ApplicationStore) : ImageViewerViewModel {
    override val language: Observable<Lang> = store.setting.lang
    override val image: Observable<ByteArray> = Observable(byteArrayOf())
    override val deleteActionCallback: Observable<() -> Unit> = Observable({})
    override val showsDeleteButton: Observable<Boolean> = Observable(true)

    override fun deleteImage() {
        deleteActionCallback.value.invoke()
    }
}
