/*
 * Shows past challenges as an expandable list: one group per challenge with its number and
 * completion time, and one child per lesson attempt. The view model supplies the challenges. bind
 * rebuilds the shared groupList and childList whenever they change. setup's click handler maps a
 * tapped child back to its lesson attempt by repeating bind's ordering, then navigates to the
 * fragment the view model returns.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.SimpleExpandableListAdapter

import java.text.SimpleDateFormat

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate

class PastChallengeListFragment(private val viewModel: PastChallengeListViewModel) : BaseFragment() {

    private lateinit var adapter: SimpleExpandableListAdapter
    private lateinit var listView: ExpandableListView

    /**
     * setup hands these two lists to the adapter. bind refills them in place, never reassigns
     * them, and notifies the adapter.
     */
    var groupList: MutableList<Map<String, String>> = mutableListOf()
    var childList: MutableList<MutableList<Map<String, String>>> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.mounted()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_past_challenge_list, container, false)
        listView = view.findViewById(R.id.past_challenge_list)
        setup()
        bind()
        return view
    }

    private fun setup() {
        // Maps the keys GROUP and TIME to the group row's two text views and CHILD and SUB to the
        // child row's; these keys must match the ones bind puts in each map.
        adapter = SimpleExpandableListAdapter(context, groupList,
                R.layout.view_past_challenge_item, arrayOf("GROUP", "TIME"),
                intArrayOf(R.id.past_challenge_count, R.id.past_challenge_completed_at),
                childList,
                R.layout.view_past_challenge_lesson_item, arrayOf("CHILD", "SUB"),
                intArrayOf(R.id.past_challenge_lesson_title, R.id.past_challenge_lesson_subtitle))
        listView.setAdapter(adapter)
        listView.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            // groups are listed newest first, in reverse order of the challenge list
            val challenges = viewModel.challenges.list
            // With 3 challenges, group 0 resolves to index 3 - 1 - 0 = 2, the last challenge in
            // the list.
            challenges[challenges.size - 1 - groupPosition].let { challengeAttempt ->
                // children follow course lesson order (see bind), not the order of lessonAttempts
                challengeAttempt.course.lessons.mapNotNull { lesson ->
                    challengeAttempt.lessonAttempts.find { it.lessonId == lesson.id }
                }[childPosition].let {
                    navigate(viewModel.getScreenOnChallengeTap(it, challengeAttempt.id))
                }
            }
            // Returning true marks the click as handled.
            true
        }
    }

    private fun bind() {
        viewModel.title.observe {
            updateActionBar()
        }

        viewModel.challenges.observe { values, _ ->
            groupList.clear()
            childList.clear()
            // Formats completedAt for each group; every challenge must have completedAt set, or
            // the !! below throws.
            val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
            values.withIndex().forEach {
                // Inserting at index 0 reverses the order while each number still follows list
                // position: challenges A, B, C show as groups 3 (C), 2 (B), 1 (A).
                groupList.add(0, mapOf(
                        "GROUP" to translate(R.string.challenge_count, viewModel.language.value, (it.index + 1).toString()),
                        "TIME" to translate(R.string.challenge_completed_at, viewModel.language.value, dateFormat.format(it.value.completedAt!!))
                ))
                // Lessons without a matching attempt are skipped, so a group can have fewer
                // children than its course has lessons.
                childList.add(0, mutableListOf<Map<String, String>>().also { list ->
                    it.value.course.lessons.forEach { lesson ->
                        it.value.lessonAttempts.find { attempt -> attempt.lessonId == lesson.id }?.let { attempt ->
                            list.add(mapOf(
                                    "CHILD" to attempt.lesson.title,
                                    "SUB" to attempt.lesson.subtitle
                            ))
                        }
                    }
                })
            }
            // The adapter holds these same list objects, so notifying it is enough to redraw.
            adapter.notifyDataSetChanged()
        }
    }

    override fun updateActionBar() {
        super.updateActionBar()
        // The title comes from the view model and is refreshed by the title observer set in bind.
        appActivity?.supportActionBar?.title = viewModel.title.value
    }

    override fun onResume() {
        super.onResume()
        viewModel.trackScreen()
    }
}
