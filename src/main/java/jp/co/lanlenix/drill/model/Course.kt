/*
 * Realm-persisted course holding a title, hero image, tags and an ordered list of lessons, with
 * its language stored as an enum name.
 */
package jp.co.lanlenix.drill.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * Every parameter has a default, so Kotlin emits the no-argument constructor Realm needs to create
 * objects.
 */
open class Course constructor(
    id: Long = 0,
    title: String = "",
    heroImage: String = "",
    tags: RealmList<String> = RealmList(),
    lessons: RealmList<Lesson> = RealmList()
) : RealmObject() {
    var id: Long

    var title: String

    var heroImage: String

    var tags: RealmList<String>

    var lessons: RealmList<Lesson>

    // Persisted as the enum name and exposed through lang
    private var rawLang: String? = null
    /**
     * The getter scans the constants for a matching name and throws if rawLang matches none.
     */
    var lang: Lang
        get() = Lang.values().first { it.name == rawLang }
        set(value) { rawLang = value.name }

    init {
        this.id = id
        this.title = title
        this.heroImage = heroImage
        this.tags = tags
        this.lessons = lessons
        // New courses start as ENGLISH, so lang can be read before it is set.
        rawLang = Lang.ENGLISH.name
    }
}
