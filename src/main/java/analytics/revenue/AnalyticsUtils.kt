/*
 * Keeps two running revenue totals in a private SharedPreferences file and turns them into events
 * sent to both Firebase Analytics and AnalyticsTracker. logLtv adds each amount to a lifetime
 * total that nothing here resets. It fires each ad_ltv threshold event at most once while that
 * event's boolean flag remains stored. logRevenue adds to a second total, emits ad_revenue_001
 * whenever that total reaches 0.01 and then sets it back to zero. Doubles are stored as their raw
 * 64-bit patterns in long entries, because SharedPreferences has no double type. AppOpenAdManager
 * passes each impression's revenue figure, the same value it reports as USD.
 */
package analytics.revenue

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.analytics.AnalyticsTracker
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object AnalyticsUtils {

    /**
     * Shared by every helper below; all totals and flags live in this one file.
     */
    private const val PREFS_NAME = "AnalyticUtils"
    /**
     * Long entry holding the raw bits of the lifetime total used by logLtv.
     */
    private const val KEY_VALUE_LTV = "value_ltv"
    /**
     * Long entry holding the raw bits of the total used by logRevenue, written back to zero after
     * each ad_revenue_001 event.
     */
    private const val KEY_VALUE_MICROS = "value_micros"

    /**
     * These names are both the event names and the preference keys of the once-only flags; each
     * pairs with one threshold in logLtv, from 0.03 up to 1.0.
     */
    private const val FLAG_LTV003 = "ad_ltv_003"
    private const val FLAG_LTV005 = "ad_ltv_005"
    private const val FLAG_LTV008 = "ad_ltv_008"
    private const val FLAG_LTV01 = "ad_ltv_01"
    private const val FLAG_LTV02 = "ad_ltv_02"
    private const val FLAG_LTV03 = "ad_ltv_03"
    private const val FLAG_LTV04 = "ad_ltv_04"
    private const val FLAG_LTV05 = "ad_ltv_05"
    private const val FLAG_LTV06 = "ad_ltv_06"
    private const val FLAG_LTV07 = "ad_ltv_07"
    private const val FLAG_LTV08 = "ad_ltv_08"
    private const val FLAG_LTV09 = "ad_ltv_09"
    private const val FLAG_LTV1 = "ad_ltv_1"

    /**
     * Adds valueMicros to the lifetime total, then checks the thresholds in ascending order, so
     * one call can fire several events. Example: stored 0.07 with no flags set, plus 0.02, gives
     * 0.09, so ad_ltv_003, ad_ltv_005 and ad_ltv_008 all fire with value 0.09, while ad_ltv_01
     * waits for 0.1.
     */
    @JvmStatic
    fun logLtv(context: Context, valueMicros: Double, currencyCode: String) {
        Log.d("AnalyticUtils", "logLtv: valueMicros=$valueMicros")

        // accumulateLtv persists the sum before any event is sent, so an exception in the sending
        // below still leaves the new total stored.
        val currentLtv = getLtv(context)
        val accumulatedLtv = accumulateLtv(context, valueMicros, currentLtv)

        // Built once and shared by every threshold event in this call, so each event carries the
        // accumulated total, not the threshold it crossed.
        val bundle = Bundle().apply {
            putDouble("value", accumulatedLtv)
            putString("currency", currencyCode)
        }

        // Same value and currency as the bundle, in the map form that AnalyticsTracker.trackEvent
        // takes.
        val extras = HashMap<String, Any?>().apply {
            put("value", accumulatedLtv)
            put("currency", currencyCode)
        }

        // The flag is written only after both sends, so an exception from either one leaves the
        // flag unset and the threshold is tried again on the next call.
        if (accumulatedLtv >= 0.03 && !hasFlag(context, FLAG_LTV003)) {
            Firebase.analytics.logEvent(FLAG_LTV003, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV003,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV003)
        }
        // Separate ifs rather than else-if are what let a single large amount cross several
        // thresholds at once.
        if (accumulatedLtv >= 0.05 && !hasFlag(context, FLAG_LTV005)) {
            Firebase.analytics.logEvent(FLAG_LTV005, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV005,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV005)
        }
        if (accumulatedLtv >= 0.08 && !hasFlag(context, FLAG_LTV008)) {
            Firebase.analytics.logEvent(FLAG_LTV008, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV008,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV008)
        }
        if (accumulatedLtv >= 0.1 && !hasFlag(context, FLAG_LTV01)) {
            Firebase.analytics.logEvent(FLAG_LTV01, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV01,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV01)
        }
        if (accumulatedLtv >= 0.2 && !hasFlag(context, FLAG_LTV02)) {
            Firebase.analytics.logEvent(FLAG_LTV02, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV02,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV02)
        }
        if (accumulatedLtv >= 0.3 && !hasFlag(context, FLAG_LTV03)) {
            Firebase.analytics.logEvent(FLAG_LTV03, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV03,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV03)
        }
        if (accumulatedLtv >= 0.4 && !hasFlag(context, FLAG_LTV04)) {
            Firebase.analytics.logEvent(FLAG_LTV04, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV04,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV04)
        }
        if (accumulatedLtv >= 0.5 && !hasFlag(context, FLAG_LTV05)) {
            Firebase.analytics.logEvent(FLAG_LTV05, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV05,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV05)
        }
        if (accumulatedLtv >= 0.6 && !hasFlag(context, FLAG_LTV06)) {
            Firebase.analytics.logEvent(FLAG_LTV06, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV06,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV06)
        }
        if (accumulatedLtv >= 0.7 && !hasFlag(context, FLAG_LTV07)) {
            Firebase.analytics.logEvent(FLAG_LTV07, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV07,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV07)
        }
        if (accumulatedLtv >= 0.8 && !hasFlag(context, FLAG_LTV08)) {
            Firebase.analytics.logEvent(FLAG_LTV08, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV08,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV08)
        }
        if (accumulatedLtv >= 0.9 && !hasFlag(context, FLAG_LTV09)) {
            Firebase.analytics.logEvent(FLAG_LTV09, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV09,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV09)
        }
        // Highest threshold; totals above 1.0 fire no further events here, though they keep
        // accumulating.
        if (accumulatedLtv >= 1.0 && !hasFlag(context, FLAG_LTV1)) {
            Firebase.analytics.logEvent(FLAG_LTV1, bundle)

            AnalyticsTracker.trackEvent(
                context = context,
                event = FLAG_LTV1,
                extras = extras,
                async = false
            )
            markLogged(context, FLAG_LTV1)
        }
    }

    /**
     * Unlike logLtv, this has one threshold and no flag: each time the running total reaches 0.01
     * the event fires and the total restarts at zero. Example: stored 0.004 plus 0.007 gives
     * 0.011, which is sent as value 0.011 and then reset, so the 0.001 above the threshold is not
     * carried over.
     */
    @JvmStatic
    fun logRevenue(context: Context, valueMicros: Double, currencyCode: String) {
        Log.d("AnalyticUtils", "logRevenue: valueMicros=$valueMicros")

        val currentRevenue = getMicros(context)
        val accumulatedRevenue = accumulateMicros(context, valueMicros, currentRevenue)

        // Compared after adding; a total just below the threshold, such as 0.0099, stays stored
        // and waits for the next amount.
        if (accumulatedRevenue >= 0.01) {
            val bundle = Bundle().apply {
                putDouble("value", accumulatedRevenue)
                putString("currency", currencyCode)
            }
            Firebase.analytics.logEvent("ad_revenue_001", bundle)

            val extras = HashMap<String, Any?>().apply {
                put("value", accumulatedRevenue)
                put("currency", currencyCode)
            }

            AnalyticsTracker.trackEvent(
                context = context,
                event = "ad_revenue_001",
                extras = extras,
                async = false
            )

            // Reset revenue to 0
            resetMicros(context)
        }
    }

    /**
     * Adds the new amount to the value the caller read and writes the sum back; apply updates the
     * in-memory preferences at once and writes the file later, so the next getLtv in this process
     * already sees the new total.
     */
    private fun accumulateLtv(context: Context, newValueMicros: Double, currentValueMicro: Double) : Double {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val newValue = currentValueMicro + newValueMicros
        Log.d("AnalyticUtils", "currentValue=$currentValueMicro; newValue=$newValue")
        prefs.edit().putLong(KEY_VALUE_LTV, newValue.toRawBits()).apply()
        return newValue
    }

    /**
     * Same as accumulateLtv, but for the total that logRevenue uses.
     */
    private fun accumulateMicros(context: Context, newValueMicros: Double, currentValueMicro: Double) : Double {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val newValue = currentValueMicro + newValueMicros
        Log.d("AnalyticUtils", "currentValue=$currentValueMicro; newValue=$newValue")
        prefs.edit().putLong(KEY_VALUE_MICROS, newValue.toRawBits()).apply()
        return newValue
    }

    /**
     * A missing entry decodes to 0.0 through the default, so the first call starts from zero;
     * toRawBits and fromBits round-trip the stored double exactly.
     */
    private fun getLtv(context: Context): Double {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return Double.fromBits(prefs.getLong(KEY_VALUE_LTV, 0.0.toBits()))
    }

    /**
     * Reads the logRevenue total with the same 0.0 default for a missing entry.
     */
    private fun getMicros(context: Context): Double {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return Double.fromBits(prefs.getLong(KEY_VALUE_MICROS, 0.0.toBits()))
    }

    /**
     * False until markLogged sets the key; nothing in this object clears a flag.
     */
    private fun hasFlag(context: Context, key: String): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getBoolean(key, false)
    }

    private fun markLogged(context: Context, key: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(key, true)
            .apply()
    }

    /**
     * Stores 0.0 as raw bits, which getMicros reads back as 0.0, the same as a missing entry.
     */
    private fun resetMicros(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_VALUE_MICROS, 0.0.toRawBits())
            .apply()
    }
}
