/*
 * Tells the list adapter which tool rows match by action id, whether their data changed, and what
 * small payload describes a change.
 */
package app.tools

import androidx.recyclerview.widget.DiffUtil
import planDescription.data.MandatoryToolData

internal class ToolDiffCallback : DiffUtil.ItemCallback<MandatoryToolData>() {

    override fun areItemsTheSame(oldItem: MandatoryToolData, newItem: MandatoryToolData): Boolean {
        // Rows are keyed by action id, so two items with the same id count as one row.
        return oldItem.actionId == newItem.actionId
    }

    override fun areContentsTheSame(oldItem: MandatoryToolData, newItem: MandatoryToolData): Boolean {
        return oldItem == newItem
    }

    /**
     * A changed completion flag yields the new flag as the payload; for example, false to true
     * gives true. Any other change falls back to the default, which is null.
     */
    override fun getChangePayload(oldItem: MandatoryToolData, newItem: MandatoryToolData): Any? {
        if (oldItem.actionId == newItem.actionId) {
            return if(oldItem.isCompleted == newItem.isCompleted) {
                super.getChangePayload(oldItem, newItem)
            }
            else {
                newItem.isCompleted
            }
        }

        return super.getChangePayload(oldItem, newItem)
    }
}
