/*
 * Keeps courses in the device's default Realm, opening and closing an instance per call and
 * returning unmanaged copies.
 */
package jp.co.lanlenix.drill.repository

import io.realm.Realm

import jp.co.lanlenix.drill.model.Course
import jp.co.lanlenix.drill.model.Lang

class InDeviceCourseRepository : CourseRepository {
    override fun saveAll(courses: List<Course>) {
        return Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            // Deleting every stored course first, inside the same transaction, makes saveAll
            // replace the whole set: any course missing from the new list disappears, whatever its
            // language.
            realm.where(Course::class.java).findAll().deleteAllFromRealm()
            realm.insertOrUpdate(courses)
            realm.commitTransaction()
        }
    }

    override fun findFirstCourse(lang: Lang): Course {
        // The !! makes the return type a non-null Course, so a missing match is not passed to
        // callers as null.
        return Realm.getDefaultInstance().use { realm ->
            realm.where(Course::class.java)
                    .equalTo("rawLang", lang.name)
                    .findFirst()
                    .let { realm.copyFromRealm(it) }!!
        }
    }

    override fun findAllCourses(lang: Lang): List<Course> {
        return Realm.getDefaultInstance().use { realm ->
            realm.where(Course::class.java)
                    .equalTo("rawLang", lang.name)
                    .findAll()
                    .let { realm.copyFromRealm(it) }!!
        }
    }
}
