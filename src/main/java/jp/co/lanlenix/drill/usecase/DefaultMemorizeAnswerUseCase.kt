package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Lesson
import jp.co.lanlenix.drill.model.Memo
import jp.co.lanlenix.drill.model.MemoImage
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultMemorizeAnswerUseCase(
        private val store: ApplicationStore,
        private val createOrUpdateMemoUseCase: CreateOrUpdateMemoUseCase = DefaultCreateOrUpdateMemoUseCase(store)
) : MemorizeAnswerUseCase {
    override fun run(challengeId: Long, lesson: Lesson, editingTitle: String, editingText: String, images: List<ByteArray>) {
        val memo = Memo().newMemo()
        memo.challengeId = challengeId
        memo.lessonId = lesson.id
        memo.descriptionText = lesson.title

        // Each image gets its own line, as the memo editor inserts them: "\n  \n" with the image
        // on the first space.
        var text = "$editingTitle\n$editingText"
        images.forEach {
            memo.memoImages.add(MemoImage(it, (text.length + 1).toLong()))
            text += "\n  \n"
        }
        memo.text = text

        createOrUpdateMemoUseCase.run(memo)
    }
}
