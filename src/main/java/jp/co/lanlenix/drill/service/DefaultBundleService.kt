/*
 * Builds the course catalogue from YAML files bundled in the app's assets. getBundleCourses walks
 * {code}/courses for every Lang and passes each folder holding a metadata.yml to
 * getCourseFromYaml. That method parses the file into a Course whose Lesson and Question objects
 * sit in RealmLists. All asset access goes through MainActivity.instance, and every path read from
 * the YAML is joined to the course folder.
 */
package jp.co.lanlenix.drill.service

import io.realm.RealmList

import jp.co.lanlenix.drill.MainActivity
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.AnswerType
import jp.co.lanlenix.drill.model.Course
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.Lesson
import jp.co.lanlenix.drill.model.Question

import org.yaml.snakeyaml.Yaml

class DefaultBundleService: BundleService {

    // MARK: - Public methods

    override fun loadCourseData(): List<Course>  {
        return getBundleCourses()
    }

    // MARK: - Private methods

    private fun getBundleCourses(): List<Course> {
        // Courses come out grouped by language in Lang.values() order, and within a language in
        // the order assets.list returns the folders.
        val courses: MutableList<Course> = mutableListOf()

        for (lang in Lang.values()) {
            val lang_path = "${lang.code}/courses"

            val langFilesAndDirs = MainActivity.instance.resources.assets.list(lang_path)
            langFilesAndDirs?.map { course ->
                val course_path = "$lang_path/$course"
                val coursesFilesAndDirs = MainActivity.instance.resources.assets.list(course_path)
                // A folder without metadata.yml is not a course and is skipped.
                if (coursesFilesAndDirs!!.contains("metadata.yml")) {
                    courses.add(getCourseFromYaml(lang.code, course_path))
                }
            }

        }

        return courses
    }

    @Suppress("UNCHECKED_CAST")
    private fun getCourseFromYaml(langCode: String, course_path: String): Course {
        var course = Course()
        // langCode always comes from Lang.values() in getBundleCourses, so first always finds a
        // match here.
        Lang.values().first { it.code == langCode }.let { lang ->
            val metadataPath = "$course_path/metadata.yml"
            val yaml = Yaml()
            val assetManager = MainActivity.instance.resources.assets
            val inputStream = assetManager.open(metadataPath)
            val content = yaml.load<Any>(inputStream) as Map<*, *>
            val lessons_arr = content["lessons"] as List<*>

            val lessons = lessons_arr.map { lessonMap ->
                lessonMap as Map<*, *>
                val questions_arr = lessonMap["questions"] as List<*>
                val questions = questions_arr.map { questionMap ->
                    questionMap as Map<*, *>
                    // These translated defaults apply when a question lacks title_placeholder or
                    // body_placeholder, or gives a value that is not a string.
                    val answer_title_unentered_title_default = translate(R.string.answer_title_unentered, lang)
                    val answer_unentered_text_default = translate(R.string.answer_text_unentered, lang)
                    val title_placeholder =
                        (questionMap["title_placeholder"] as? String) ?: answer_title_unentered_title_default

                    val body_placeholder =
                        (questionMap["body_placeholder"] as? String) ?: answer_unentered_text_default

                    val disabled = questionMap["disabled"] as? Boolean ?: false

                    // A YAML id such as 3 is read as an Int and widened to 3L, and a missing or
                    // non-integer id makes the cast throw.
                    val q = Question(
                        (questionMap["id"] as Int).toLong(),
                        "$course_path/${questionMap["example_html_path"]}",
                        title_placeholder,
                        body_placeholder,
                        disabled,
                    )
                    // The type is upper-cased to match an AnswerType name, and a value with no
                    // matching constant makes valueOf throw.
                    q.answerType = AnswerType.valueOf(questionMap["type"].toString().toUpperCase())
                    q
                }
                val questionList = RealmList<Question>().apply { questions.forEach { q -> add(q) } }
                val is_free = lessonMap["is_free"] as? Boolean ?: false
                Lesson(
                    (lessonMap["id"] as Int).toLong(),
                    lessonMap["subtitle"].toString(),
                    lessonMap["title"].toString(),
                    lessonMap["description"].toString(),
                    "$course_path/${lessonMap["content_html_path"]}",
                    "file:///android_asset/$course_path/${lessonMap["hero_image_path"]}",
                    questionList,
                    lessonMap["question_title"].toString(),
                    lessonMap["question_description"].toString(),
                    is_free,
                )
            }

            // The tags entry must be a list in the YAML, and its items are copied in order.
            val tags = RealmList<String>().apply { (content["tags"] as List<String>).forEach { t -> add(t) } }
            val lessonsList = RealmList<Lesson>().apply { lessons.forEach { l -> add(l) } }
            course = Course(
                (content["id"] as Int).toLong(),
                content["name"].toString(),
                "file:///android_asset/$course_path/${content["hero_image_path"]}",
                tags,
                lessonsList,
            )
            course.lang = lang
            // The stream is closed only after the whole file has been parsed.
            inputStream.close()
        }
        return course
    }
}
