/*
 * Binds each memo in the view model's memo list to one row, using MemoListItemViewHolder for the
 * row's views. The heading is the memo's first non-blank line, and the body is built from the
 * description or the date plus the second line. A Glide thumbnail is shown only when the memo has
 * an image. Row taps pass the position to the Listener, which the fragment turns into navigation.
 */
package jp.co.lanlenix.drill.screen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date
import jp.co.lanlenix.drill.R

class MemoListAdapter(
    private val fragment: Fragment,
    private val viewModel: MemoListViewModel,
    private val listener: Listener
) : RecyclerView.Adapter<MemoListItemViewHolder>() {
    interface Listener {
        fun onClickItem(position: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MemoListItemViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.view_memo_list_item, viewGroup, false)
        return MemoListItemViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: MemoListItemViewHolder, position: Int) {
        val memo = viewModel.memos[position]
        // Blank lines are dropped, so index 0 and 1 are the first two non-blank lines; for
        // example, "Title\n\nNote" gives ["Title", "Note"].
        val lines = memo.text.lines().filter { it.isNotBlank() }
        val image = memo.memoImages.firstOrNull()
        var description = memo.descriptionText
        // A memo with no update time is shown with the current time.
        val updatedAt = memo.updatedAt ?: Date()
        val dateFormat = SimpleDateFormat("yyyy/MM/dd")
        val dateTimeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
        val dateText = dateFormat.format(updatedAt)
        val dynamicDescription = lines.getOrNull(1)

        // A memo with no lesson shows its date in place of the description, and the second line is
        // appended after a space.
        if (memo.lessonId == null) {
            description = dateText
        }
        if (dynamicDescription != null) {
            description += " ${dynamicDescription}"
        }

        viewHolder.headingText.text = lines.getOrNull(0) ?: dateTimeFormat.format(updatedAt)
        viewHolder.bodyText.text = description

        if (image != null) {
            Glide.with(fragment).asBitmap().load(image.image).into(viewHolder.thumbnailImage)
            viewHolder.thumbnailImage.visibility = View.VISIBLE
        } else {
            viewHolder.thumbnailImage.visibility = View.GONE
        }

        // The position is captured when the row is bound.
        viewHolder.itemView.setOnClickListener {
            listener.onClickItem(position)
        }
    }

    /**
     * The count reads memos.list while binding indexes memos directly, so both must refer to the
     * same data.
     */
    override fun getItemCount() = viewModel.memos.list.size
}
