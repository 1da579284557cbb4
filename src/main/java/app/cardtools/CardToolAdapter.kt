package app.cardtools

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.CardToolModels.CardToolType
import com.beltarix.pro.R
import com.beltarix.pro.viewModels.data.CardToolData

/**
 * List of the tools that still need a run, shown on the completion screen. The button of a row
 * hands its tool to onCheckClick.
 */
class CardToolAdapter(
    private val onCheckClick: (CardToolData) -> Unit
) : RecyclerView.Adapter<CardToolAdapter.CardToolViewHolder>() {

    private val items = ArrayList<CardToolData>()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(tools: List<CardToolData>) {
        items.clear()
        items.addAll(tools)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardToolViewHolder {
        return CardToolViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_card_tool, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CardToolViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class CardToolViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.cardToolIcon)
        private val title: TextView = view.findViewById(R.id.tvCardToolTitle)
        private val description: TextView = view.findViewById(R.id.tvCardToolDescription)
        private val button: Button = view.findViewById(R.id.cardToolCleanButton)

        fun bind(tool: CardToolData) {
            title.setText(tool.text)
            description.setText(tool.description)
            button.setText(tool.buttonText)
            icon.setImageResource(
                when (tool.type) {
                    CardToolType.THREATS_CHECK -> R.drawable.ic_threats_small
                    CardToolType.JUNK_CLEANER -> R.drawable.ic_junks_small
                    CardToolType.BATTERY_SAVER -> R.drawable.ic_battery_saver
                    CardToolType.CPU_COOLER -> R.drawable.ic_cpu_cooler
                    CardToolType.SUSPICIOUS_CHECK -> R.drawable.ic_suspicious_small
                    CardToolType.DUPLICATED_PHOTOS -> R.drawable.ic_duplicate_photos
                    CardToolType.LARGE_FILES -> R.drawable.ic_large_files
                    else -> 0
                }
            )
            button.setOnClickListener { onCheckClick(tool) }
        }
    }
}
