/*
 * Holds one tool row's views and fills them from a MandatoryToolData in bind. When the button is
 * pressed, it sends the most recently bound item through the click callback. Views are looked up
 * once, at creation.
 */
package app.tools

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltarix.pro.R
import planDescription.data.MandatoryToolData

class ToolViewHolder(
    view: View,
    private val onItemActionClick: (MandatoryToolData) -> Unit
    ) : RecyclerView.ViewHolder(view) {

    /**
     * Set by bind. A click before the first bind would throw, because the property is still
     * uninitialized.
     */
    private lateinit var item: MandatoryToolData
    private val iconView: ImageView = itemView.findViewById(R.id.ivMToolIcon)
    private val titleView: TextView = itemView.findViewById(R.id.toolTitle)
    private val coinsView: TextView = itemView.findViewById(R.id.toolCoins)
    private val coinIconView: ImageView = itemView.findViewById(R.id.ivToolCoinIcon)
    private val cleanButton: Button = itemView.findViewById(R.id.cardToolCleanButton)

    init {
        cleanButton.setOnClickListener { onCleanButtonClicked(it) }
    }

    private fun onCleanButtonClicked(view: View) {
        onItemActionClick(item)
    }

    fun bind(item: MandatoryToolData) {
        this.item = item

        // Action ids 1 to 5 pick an icon; any other id leaves whatever image the view already
        // shows.
        when (item.actionId) {
            1 -> iconView.setImageResource(R.drawable.ic_plan_task_junk)
            2 -> iconView.setImageResource(R.drawable.ic_plan_task_battery)
            3 -> iconView.setImageResource(R.drawable.ic_plan_task_cpu)
            4 -> iconView.setImageResource(R.drawable.ic_plan_task_threats)
            5 -> iconView.setImageResource(R.drawable.ic_plan_task_suspicious)
        }

        titleView.text = item.title
        // Coins are shown with a plus sign; for example, 15 becomes +15.
        coinsView.text = "+${item.coins}"

        // Completed rows hide the button; actionText is set only on rows that still show it.
        if(item.isCompleted) {
            cleanButton.visibility = View.GONE
        } else {
            cleanButton.visibility = View.VISIBLE
            cleanButton.text = item.actionText
        }
    }
}
