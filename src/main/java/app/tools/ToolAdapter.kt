/*
 * Shows MandatoryToolData rows using the item_plan_task layout. Updates are diffed with
 * ToolDiffCallback, and each row's button click goes to the callback given at construction.
 */
package app.tools

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.beltarix.pro.R
import planDescription.data.MandatoryToolData

class ToolAdapter(
    private val onItemActionClick: (MandatoryToolData) -> Unit,
    ) : ListAdapter<MandatoryToolData, ToolViewHolder>(ToolDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
        return ToolViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_plan_task, parent, false),
            onItemActionClick
            )
    }

    // The plan screen turns stable ids on; a day's tasks have distinct action ids.
    override fun getItemId(position: Int): Long = getItem(position).actionId.toLong()

    /**
     * Only the full bind is overridden, so rows updated with a change payload are also rebound in
     * full.
     */
    override fun onBindViewHolder(holder: ToolViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * submitList computes the diff off the main thread, so the new items appear once that
     * finishes.
     */
    fun submitItems(items: List<MandatoryToolData>) {
        submitList(items)
    }
}
