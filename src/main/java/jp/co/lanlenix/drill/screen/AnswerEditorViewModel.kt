/*
 * Describes the state and actions behind an answer editor. Question values arrive as Observables
 * to display. Text answers have editable title and text Observables with dirty flags and update
 * methods. Image answers are an ObservableList of byte arrays with add and index-based remove.
 * Each answer kind has its own save method.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.DialogFragment
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.AnswerType
import jp.co.lanlenix.drill.model.Lang

interface AnswerEditorViewModel {
    fun trackScreen()
    fun memorize()

    // Question
    val heading: Observable<String>
    val titlePlaceholder: Observable<String>
    val bodyPlaceholder: Observable<String>
    val lessonContentHTML: Observable<String>
    val example: Observable<String>
    val answerType: Observable<AnswerType>
    val language: Observable<Lang>

    // Answer(TEXT)
    var editingTitle: Observable<String>
    var editingText: Observable<String>

    var isDirtyTitle: Observable<Boolean>
    var isDirtyText: Observable<Boolean>

    fun updateText(text: String)
    fun updateTitle(title: String)

    fun saveTextAnswer()

    // Answer(IMAGE)
    val images: ObservableList<ByteArray>
    var isDirtyImages: Boolean
    fun addImage(image: ByteArray)
    fun removeImage(index: Int)

    /**
     * Takes the tapped image's bytes and a removeImage callback, and returns a DialogFragment for
     * the caller to show.
     */
    fun getScreenOnStoreImageTap(image: ByteArray, removeImage: () -> Unit): DialogFragment
    fun saveImageAnswer()
}
