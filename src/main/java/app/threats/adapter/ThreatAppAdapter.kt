package app.threats.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.beltarix.pro.R
import com.beltarix.pro.favouriteTools.threatsChecker.data.AppThreatData

/**
 * The apps found by the threat scan; a tap on a row opens that app's details. Rows are keyed by
 * the scan's id, which also serves as the stable id.
 */
class ThreatAppAdapter(private val onItemClick: (AppThreatData) -> Unit) :
    ListAdapter<AppThreatData, ThreatAppAdapter.ThreatAppViewHolder>(ThreatAppDiffCallback()) {

    class ThreatAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.ivThreatAppIcon)
        val name: TextView = itemView.findViewById(R.id.tvThreatAppName)
    }

    private class ThreatAppDiffCallback : DiffUtil.ItemCallback<AppThreatData>() {
        override fun areItemsTheSame(oldItem: AppThreatData, newItem: AppThreatData): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: AppThreatData, newItem: AppThreatData): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThreatAppViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_threat_app, parent, false)
        return ThreatAppViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThreatAppViewHolder, position: Int) {
        val app = getItem(position)
        holder.icon.setImageDrawable(app.appIcon)
        holder.name.text = app.appName
        holder.itemView.setOnClickListener { onItemClick(app) }
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).id.toLong()
    }

    fun updateList(appList: MutableList<AppThreatData>) {
        submitList(appList)
    }
}
