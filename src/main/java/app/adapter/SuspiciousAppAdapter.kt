package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.beltarix.pro.R
import com.beltarix.pro.favouriteTools.suspiciousApps.data.AppSuspiciousData

/**
 * The apps found by the suspicious-apps check; each row's Uninstall button hands its app to
 * onUninstallClick. Rows are keyed by the scan's id, which also serves as the stable id.
 */
class SuspiciousAppAdapter(private val onUninstallClick: (AppSuspiciousData) -> Unit) :
    ListAdapter<AppSuspiciousData, SuspiciousAppAdapter.SuspiciousAppViewHolder>(SuspiciousAppDiffCallback()) {

    class SuspiciousAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.ivSuspiciousAppIcon)
        val name: TextView = itemView.findViewById(R.id.tvSuspiciousAppName)
        val uninstall: View = itemView.findViewById(R.id.btnSuspiciousAppUninstall)
    }

    private class SuspiciousAppDiffCallback : DiffUtil.ItemCallback<AppSuspiciousData>() {
        override fun areItemsTheSame(oldItem: AppSuspiciousData, newItem: AppSuspiciousData): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: AppSuspiciousData, newItem: AppSuspiciousData): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuspiciousAppViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_suspicious_app, parent, false)
        return SuspiciousAppViewHolder(view)
    }

    override fun onBindViewHolder(holder: SuspiciousAppViewHolder, position: Int) {
        val app = getItem(position)
        holder.icon.setImageDrawable(app.appIcon)
        holder.name.text = app.appName
        holder.uninstall.setOnClickListener { onUninstallClick(app) }
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).id.toLong()
    }

    fun updateList(appList: MutableList<AppSuspiciousData>) {
        submitList(appList)
    }
}
