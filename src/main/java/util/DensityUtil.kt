package util

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Converts density-independent pixels to screen pixels with the system display density.
 */
object DensityUtil {
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
