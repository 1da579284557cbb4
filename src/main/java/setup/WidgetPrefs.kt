/*
 * Keeps widget state in a private file named widget_preference: the flipper switch, the current
 * tool index and when a tool was last shown, which isToolExpired compares with the present time.
 * The show-again flag lives in the default preferences instead. requestPinWidget asks the launcher
 * to pin the widget where the platform allows it.
 */
package setup

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.preference.PreferenceManager
import com.beltarix.pro.widget.SimpleAppWidget
import java.util.Date

object WidgetPrefs {

    @JvmStatic
    fun isFlipperEnabled(context: Context): Boolean {
        val prefs = context.getSharedPreferences("widget_preference", Context.MODE_PRIVATE)
        return prefs.getBoolean("widget_flipper", false)
    }

    @JvmStatic
    fun getCurrentTool(context: Context): Int {
        val prefs = context.getSharedPreferences("widget_preference", Context.MODE_PRIVATE)
        return prefs.getInt("widget_current_tool", 0)
    }

   @JvmStatic
   fun getToolShowTime(context: Context): Long {
        val prefs = context.getSharedPreferences("widget_preference", Context.MODE_PRIVATE)
        return prefs.getLong("widget_show_tool_time", 0)
    }

    @JvmStatic
    fun setFlipperEnabled(context: Context, enabled: Boolean) {
        val prefs = context.getSharedPreferences("widget_preference", Context.MODE_PRIVATE)
        // commit writes before returning, unlike apply in setCurrentTool, which writes in the
        // background.
        prefs.edit().putBoolean("widget_flipper", enabled).commit()
    }

    @JvmStatic
    fun setCurrentTool(context: Context, currentTool: Int) {
        val prefs = context.getSharedPreferences("widget_preference", Context.MODE_PRIVATE)
        prefs.edit().putInt("widget_current_tool", currentTool).apply()
    }

    @JvmStatic
    fun saveToolShowTime(context: Context) {
        val prefs = context.getSharedPreferences("widget_preference", Context.MODE_PRIVATE)
        // Stores wall-clock milliseconds since the epoch, the unit isToolExpired subtracts from.
        prefs.edit().putLong("widget_show_tool_time", Date().time).commit()
    }

    @JvmStatic
    fun setNeedShow(context: Context, needShow: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putBoolean("need_show", needShow).commit()
    }

    @JvmStatic
    fun isToolExpired(context: Context): Boolean {
        // Three hours is 3*60*60*1000 = 10,800,000 ms; a time never saved reads as 0, so the tool
        // counts as expired.
        return (Date().time - getToolShowTime(context)) >= 3 * 60 * 60 * 1000
    }

    fun requestPinWidget(context: Context) {
        // Pin requests exist only from API 26; below that, or without launcher support, nothing
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appWidgetManager =  AppWidgetManager.getInstance(context)
            val myWidget = ComponentName(context, SimpleAppWidget::class.java)
            if (appWidgetManager.isRequestPinAppWidgetSupported) {
                appWidgetManager.requestPinAppWidget(myWidget, null, null)
            }
        }
    }

}
