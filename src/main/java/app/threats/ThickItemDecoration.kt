/*
 * Gives every RecyclerView item a 14dp bottom gap; no other side of the offset is set.
 */
package app.threats

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AppHelper

/**
 * Item decoration for thick spacing (14dp bottom offset)
 */
internal class ThickItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val bottomOffsetPx = AppHelper.dpToPx(14f, parent.context)
        // toInt drops the fraction, so a converted 35.7 becomes 35 pixels.
        outRect.bottom = bottomOffsetPx.toInt()
    }
}
