/*
 * Backs the answer-editing screen. It wraps the lesson and the question-with-answer in observables
 * and derives the displayed values from them. It also keeps an editable title, text and image
 * list, with dirty flags measured against the values captured at construction. The challenge is
 * found by id, first among active challenges and then among past ones, and that choice also picks
 * the analytics screen name. Saving runs the text or image update use case and then refreshes any
 * shared attempt for this lesson, while memorize hands the current edits to a separate use case.
 */
package jp.co.lanlenix.drill.viewmodel

import androidx.fragment.app.DialogFragment
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Lesson
import jp.co.lanlenix.drill.model.QuestionWithAnswer
import jp.co.lanlenix.drill.screen.AnswerEditorViewModel
import jp.co.lanlenix.drill.screen.ImageViewerFragment
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.MemorizeAnswerUseCase
import jp.co.lanlenix.drill.usecase.ShareAttemptUseCase
import jp.co.lanlenix.drill.usecase.UpdateImageAnswerUseCase
import jp.co.lanlenix.drill.usecase.UpdateTextAnswerUseCase

class DefaultAnswerEditorViewModel(
        private val store: ApplicationStore,
        lesson: Lesson,
        questionWithAnswer: QuestionWithAnswer,
        private val challengeId: Long,
        private val updateTextAnswerUseCase: UpdateTextAnswerUseCase,
        private val updateImageAnswerUseCase: UpdateImageAnswerUseCase,
        private val shareAttemptUseCase: ShareAttemptUseCase,
        private val memorizeAnswerUseCase: MemorizeAnswerUseCase,
        private val firebaseService: FirebaseService = DefaultFirebaseService()
) : AnswerEditorViewModel {

    private val lesson = Observable(lesson)
    private val questionWithAnswer = Observable(questionWithAnswer)
    private val activeChallenge = store.drill.activeChallenges.mapOne { it.id == challengeId }
    /**
     * Falls back to past challenges when the id is not active; the !! throws if the id is in
     * neither list, so callers must pass an existing challenge id.
     */
    private val challenge = activeChallenge ?: store.drill.pastChallenges.mapOne { it.id == challengeId }!!
    /**
     * Fixed at construction, so a challenge that later moves between the lists keeps the screen
     * name chosen here.
     */
    private val isActiveChallenge = activeChallenge != null

    override val language = store.setting.lang
    override val answerType = this.questionWithAnswer.map { it.question.answerType }
    override val heading = this.lesson.map { it.questionTitle }
    override var editingTitle: Observable<String> =
            Observable(questionWithAnswer.answer.title)
    override val titlePlaceholder = this.questionWithAnswer.map { it.question.titlePlaceholder }
    override var editingText: Observable<String> =
            Observable(questionWithAnswer.answer.text)
    override val bodyPlaceholder = this.questionWithAnswer.map { it.question.bodyPlaceholder }
    override val images = ObservableList(questionWithAnswer.answer.answerImages.map { it.image }.toMutableList())
    /**
     * Snapshots of the starting values; isDirtyTitle and isDirtyText compare against these, so
     * typing the original title back makes it clean again.
     */
    private val oldAnswerTitle = editingTitle.value
    private val oldAnswerText = editingText.value
    override val example = this.questionWithAnswer.map { it.question.exampleAnswerHTML }
    override val lessonContentHTML = this.lesson.map { it.descriptionHTML }
    override var isDirtyTitle = editingTitle.map { oldAnswerTitle != it }
    override var isDirtyText = editingText.map { oldAnswerText != it }
    /**
     * Unlike title and text, this is a plain flag set by any add or remove and never reset here,
     * so adding and then removing the same image still leaves it true.
     */
    override var isDirtyImages = false

    override fun trackScreen() {
        firebaseService.trackScreen(
                if (isActiveChallenge) {
                    "回答編集:${challenge.value.course.lang.code}-${challenge.value.course.id}-${lesson.value.id}"
                } else {
                    "回答編集(過去):${challenge.value.course.lang.code}-${challenge.value.course.id}-${lesson.value.id}"
                },
                "AnswerEditorFragment"
        )
    }

    override fun updateTitle(string: String) {
        editingTitle.value = string
    }

    override fun updateText(string: String) {
        editingText.value = string
    }

    override fun addImage(image: ByteArray) {
        // Mutates the existing list in place and assigns that same list back through the list
        // property rather than building a new list.
        images.list = images.list.also {
            it.add(image)
        }
        isDirtyImages = true
    }

    override fun removeImage(index: Int) {
        images.list = images.list.also {
            // removeAt throws IndexOutOfBoundsException for an index outside 0 until the list
            // size.
            it.removeAt(index)
        }
        isDirtyImages = true
    }

    override fun saveTextAnswer() {
        // Passes the original answer along with the edited title and text; the image list is not
        // sent on this path.
        updateTextAnswerUseCase.run(
                challengeId,
                lesson.value.id,
                questionWithAnswer.value.answer,
                editingTitle.value,
                editingText.value
        )
        // Runs after the update so the shared attempt follows the saved answer.
        updateSharedAttempt()
    }

    override fun saveImageAnswer() {
        // Sends the edited title with the image list; the edited text is not included on this
        // path.
        updateImageAnswerUseCase.run(
                challengeId,
                lesson.value.id,
                questionWithAnswer.value.answer,
                editingTitle.value,
                images.list
        )
        updateSharedAttempt()
    }

    /**
     * The viewer's delete action only calls the supplied removeImage callback, so the caller
     * decides which image index to drop.
     */
    override fun getScreenOnStoreImageTap(image: ByteArray, removeImage: () -> Unit): DialogFragment {
        val vm = DefaultImageViewerViewModel(
                store
        ).apply {
            this.image.value = image
            this.deleteActionCallback.value = {
                removeImage()
            }
        }
        return ImageViewerFragment(vm)
    }

    override fun memorize() {
        firebaseService.trackEvent("memo_create_from_answer", null)
        // Uses the current unsaved edits rather than the stored answer.
        memorizeAnswerUseCase.run(challengeId, lesson.value, editingTitle.value, editingText.value, images.list)
    }

    private fun updateSharedAttempt() {
        // Only the first attempt with this lesson id is considered, and it is pushed only when it
        // already has both a share id and a share URL; unshared attempts are left alone.
        challenge.value.lessonAttempts.firstOrNull {
            it.lessonId == lesson.value.id
        }?.let {
            if (it.shareId != null && it.shareUrl != null) {
                shareAttemptUseCase.update(challenge.value.id, it)
            }
        }
    }

}
