/*
 * Shows app permission groups in a RecyclerView. ListAdapter compares each submitted list with the
 * previous one through PermissionDiffCallback, so only rows that changed are rebound.
 */
package app.permissions.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.beltarix.pro.R
import com.beltarix.pro.favouriteTools.threatsChecker.data.AppPermissionData

class PermissionAdapter : ListAdapter<AppPermissionData, PermissionViewHolder>(PermissionDiffCallback()){
    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        // getItem reads from the list currently on display.
        val permission = getItem(position)
        holder.bind(permission)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_permission_item, parent, false)
        return PermissionViewHolder(view)
    }

    /**
     * Passing the same list instance again is ignored by submitList; null clears the list.
     */
    fun setPermissions(permissions: List<AppPermissionData>?) {
        submitList(permissions)
    }
}
