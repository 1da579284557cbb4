/*
 * Tells DiffUtil that two permission entries are the same row when their ids match, and that the
 * row needs no rebind when the entries are equal.
 */
package app.permissions.ui

import androidx.recyclerview.widget.DiffUtil
import com.beltarix.pro.favouriteTools.threatsChecker.data.AppPermissionData

class PermissionDiffCallback : DiffUtil.ItemCallback<AppPermissionData>() {
    override fun areItemsTheSame(oldItem: AppPermissionData, newItem: AppPermissionData): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: AppPermissionData, newItem: AppPermissionData): Boolean {
        return oldItem == newItem
    }

}
