/*
 * Holds one permission row's icon, title and description views and fills them from an
 * AppPermissionData.
 */
package app.permissions.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltarix.pro.R
import com.beltarix.pro.favouriteTools.threatsChecker.data.AppPermissionData

class PermissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Views are looked up once per holder rather than on every bind, since holders are reused
     * across rows.
     */
    private val permissionIcon: ImageView = itemView.findViewById(R.id.ivPermGroupIcon)
    private val permissionTitle: TextView = itemView.findViewById(R.id.tvPermGroupTitle)
    private val permissionDescription: TextView = itemView.findViewById(R.id.tvPermGroupDescription)

    /**
     * All three views are set, so a recycled row keeps no stale content.
     */
    fun bind(permission: AppPermissionData) {
        permissionIcon.setImageDrawable(permission.permGroupIcon)
        permissionTitle.text = permission.permGroupName
        permissionDescription.text = permission.permGroupDescription
    }
}
