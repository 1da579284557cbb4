/*
 * Keeps two running ad-revenue totals in one private SharedPreferences file and reports them to
 * Firebase Analytics and AppMetrica (YandexMetrica). logRevenue adds each amount to one total.
 * Once that total reaches 0.01, it sends an "ad_revenue_001" event carrying the total and clears
 * it, so that event reports batched sums. logLtv adds to a second total that is never cleared and
 * sends one event per threshold from 0.03 up to 1.0. Each of those events goes out only once,
 * remembered by a boolean flag stored under the event name. Each Double is stored as its raw bit
 * pattern in a Long entry.
 */
package com.beltarix.pro.admob

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.yandex.metrica.YandexMetrica

object AnalyticUtils {

    private const val TAG = "AnalyticUtils"
    /**
     * Both totals and every ad_ltv sent flag live in this one preferences file. If the file is
     * cleared, the totals read back as 0.0 and every threshold event can fire again.
     */
    private const val SP_NAME = "AnalyticUtils"

    private const val KEY_VALUE_MICROS = "value_micros"
    private const val KEY_VALUE_LTV = "value_ltv"
    private const val KEY_APPMETRICA_DEVICE_ID = "appmetrica_DEVICE_ID"

    /**
     * Each name is both the reported event name and the preference key of its sent flag in
     * isValueLtvSend and setIsValueLtvSend.
     */
    private const val AD_LTV_003 = "ad_ltv_003"
    private const val AD_LTV_005 = "ad_ltv_005"
    private const val AD_LTV_008 = "ad_ltv_008"
    private const val AD_LTV_01 = "ad_ltv_01"
    private const val AD_LTV_02 = "ad_ltv_02"
    private const val AD_LTV_03 = "ad_ltv_03"
    private const val AD_LTV_04 = "ad_ltv_04"
    private const val AD_LTV_05 = "ad_ltv_05"
    private const val AD_LTV_06 = "ad_ltv_06"
    private const val AD_LTV_07 = "ad_ltv_07"
    private const val AD_LTV_08 = "ad_ltv_08"
    private const val AD_LTV_09 = "ad_ltv_09"
    private const val AD_LTV_1 = "ad_ltv_1"


    fun logRevenue(context: Context, valueMicros: Double, currencyCode: String) {
        Log.d(TAG, "logRevenue: valueMicros=$valueMicros")

        //Reset value if >= 0,01$
        val currentValue = getValueMicros(context)
        // The sum is persisted here before the threshold check, so an amount below 0.01 carries
        // into the next call. For example, 0.004 is stored, then adding 0.007 gives about 0.011
        // and triggers the event.
        val newValue = addValueMicros(context = context, newValueMicros = valueMicros, currentValueMicro = currentValue)

        // Only totals of at least 0.01 are reported, and the event value is the whole batched sum,
        // not just the amount passed to this call.
        if (newValue >= 0.01) {
            val events: Bundle = Bundle().apply {

                putDouble(FirebaseAnalytics.Param.VALUE, newValue)
                putString(FirebaseAnalytics.Param.CURRENCY, currencyCode)

            }
            Firebase.analytics.logEvent("ad_revenue_001", events)

            // AppMetrica gets the same value and currency as a map, keyed with the Firebase
            // parameter names.
            val myServiceEvents = hashMapOf<String, Any>(
                FirebaseAnalytics.Param.VALUE to newValue,
                FirebaseAnalytics.Param.CURRENCY to currencyCode
            )
            YandexMetrica.reportEvent("ad_revenue_001", myServiceEvents)


            // This runs only after both reports and writes 0.0 over the total just stored by
            // addValueMicros, so the next batch starts from zero.
            resetValueMicros(context)
        }
    }

    //Sum micros
    fun logLtv(context: Context, valueMicros: Double, currencyCode: String) {
        Log.d(TAG, "logLtv: valueMicros=$valueMicros")

        // Unlike logRevenue, this total is never reset, so it keeps growing across calls for as
        // long as the preference entry exists.
        val currentValue = getValueLtv(context)
        val newValue = addValueLtv(context = context, valueMicros = valueMicros, currentValueMicro = currentValue)


        // One bundle and one map, both carrying the new cumulative total, are reused for every
        // threshold event fired in this call.
        val events: Bundle = Bundle().apply {

            putDouble(FirebaseAnalytics.Param.VALUE, newValue)
            putString(FirebaseAnalytics.Param.CURRENCY, currencyCode)

        }

        val myServiceEvents = hashMapOf<String, Any>(
            FirebaseAnalytics.Param.VALUE to newValue,
            FirebaseAnalytics.Param.CURRENCY to currencyCode
        )


        // The checks are independent ifs in ascending order, so one call can fire several events.
        // With 0.04 stored and 0.07 added, the total of about 0.11 sends ad_ltv_005, ad_ltv_008
        // and ad_ltv_01, assuming ad_ltv_003 was already sent. A flag is set only after both
        // reports, and once set it blocks that event on every later call.
        if (newValue >= 0.03 && !isValueLtvSend(context, AD_LTV_003)) {
            Firebase.analytics.logEvent(AD_LTV_003, events)
            YandexMetrica.reportEvent(AD_LTV_003, myServiceEvents)

            setIsValueLtvSend(context, AD_LTV_003)
        }
        if (newValue >= 0.05 && !isValueLtvSend(context, AD_LTV_005)) {
            Firebase.analytics.logEvent(AD_LTV_005, events)
            YandexMetrica.reportEvent(AD_LTV_005, myServiceEvents)
            setIsValueLtvSend(context, AD_LTV_005)
        }
        if (newValue >= 0.08 && !isValueLtvSend(context, AD_LTV_008)) {
            Firebase.analytics.logEvent(AD_LTV_008, events)
            YandexMetrica.reportEvent(AD_LTV_008, myServiceEvents)
            setIsValueLtvSend(context, AD_LTV_008)
        }
        if (newValue >= 0.1 && !isValueLtvSend(context, AD_LTV_01)) {
            Firebase.analytics.logEvent(AD_LTV_01, events)
            YandexMetrica.reportEvent(AD_LTV_01, myServiceEvents)
            setIsValueLtvSend(context, AD_LTV_01)
        }
        if (newValue >= 0.2 && !isValueLtvSend(context, AD_LTV_02)) {
            Firebase.analytics.logEvent(AD_LTV_02, events)
            YandexMetrica.reportEvent(AD_LTV_02, myServiceEvents)
            setIsValueLtvSend(context, AD_LTV_02)
        }
        if (newValue >= 0.3 && !isValueLtvSend(context, AD_LTV_03)) {
            Firebase.analytics.logEvent(AD_LTV_03, events)
            YandexMetrica.reportEvent(AD_LTV_03, myServiceEvents)
            setIsValueLtvSend(context, AD_LTV_03)
        }
        if (newValue >= 0.4 && !isValueLtvSend(context, AD_LTV_04)) {
            Firebase.analytics.logEvent(AD_LTV_04, events)
            YandexMetrica.reportEvent(AD_LTV_04, myServiceEvents)
            setIsValueLtvSend(context, AD_LTV_04)
        }
        if (newValue >= 0.5 && !isValueLtvSend(context, AD_LTV_05)) {
            Firebase.analytics.logEvent(AD_LTV_05, events)
            YandexMetrica.reportEvent(AD_LTV_05, myServiceEvents)
            setIsValueLtvSend(context, AD_LTV_05)
        }
        if (newValue >= 0.6 && !isValueLtvSend(context, AD_LTV_06)) {
            Firebase.analytics.logEvent(AD_LTV_06, events)
            YandexMetrica.reportEvent(AD_LTV_06, myServiceEvents)
            setIsValueLtvSend(context, AD_LTV_06)
        }
        if (newValue >= 0.7 && !isValueLtvSend(context, AD_LTV_07)) {
            Firebase.analytics.logEvent(AD_LTV_07, events)
            YandexMetrica.reportEvent(AD_LTV_07, myServiceEvents)
            setIsValueLtvSend(context, AD_LTV_07)
        }
        if (newValue >= 0.8 && !isValueLtvSend(context, AD_LTV_08)) {
            Firebase.analytics.logEvent(AD_LTV_08, events)
            YandexMetrica.reportEvent(AD_LTV_08, myServiceEvents)
            setIsValueLtvSend(context, AD_LTV_08)
        }
        if (newValue >= 0.9 && !isValueLtvSend(context, AD_LTV_09)) {
            Firebase.analytics.logEvent(AD_LTV_09, events)
            YandexMetrica.reportEvent(AD_LTV_09, myServiceEvents)
            setIsValueLtvSend(context, AD_LTV_09)
        }
        if (newValue >= 1.0 && !isValueLtvSend(context, AD_LTV_1)) {
            Firebase.analytics.logEvent(AD_LTV_1, events)
            YandexMetrica.reportEvent(AD_LTV_1, myServiceEvents)
            setIsValueLtvSend(context, AD_LTV_1)
        }
    }


    /**
     * Stores 0.0 as raw bits, matching how the getters decode the Long entry.
     */
    private fun resetValueMicros(context: Context) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        sp.edit().putLong(KEY_VALUE_MICROS, 0.0.toRawBits()).apply()
    }

    /**
     * This overload reads, adds and stores in one step without returning the sum; logRevenue calls
     * the three-argument overload instead.
     */
    private fun addValueMicros(context: Context, valueMicros: Double) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // A missing entry defaults to the bit pattern of 0.0, so the first read decodes to 0.0.
        val raw = sp.getLong(KEY_VALUE_MICROS, 0.0.toBits())
        val currentValue = Double.fromBits(raw)
        val newValue = valueMicros + currentValue
        Log.d(TAG, "currentValue=$currentValue; newValue=$newValue")
        sp.edit().putLong(KEY_VALUE_MICROS, newValue.toRawBits()).apply()
    }

    /**
     * Adds to the value the caller already read with getValueMicros instead of reading it again.
     * It writes the sum asynchronously with apply and returns it for the threshold check.
     */
    private fun addValueMicros(context: Context, newValueMicros: Double, currentValueMicro: Double): Double {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val newValue = currentValueMicro + newValueMicros
        Log.d(TAG, "currentValue=$currentValueMicro; newValue=$newValue")
        sp.edit().putLong(KEY_VALUE_MICROS, newValue.toRawBits()).apply()
        return newValue
    }

    /**
     * Decodes the Long written by toRawBits back to the identical Double.
     */
    private fun getValueMicros(context: Context): Double {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val raw = sp.getLong(KEY_VALUE_MICROS, 0.0.toBits())
        return Double.fromBits(raw)
    }

    private fun addValueLtv(context: Context, valueMicros: Double) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val raw = sp.getLong(KEY_VALUE_LTV, 0.0.toBits())
        val currentValue = Double.fromBits(raw)
        val newValue = valueMicros + currentValue
        Log.d(TAG, "currentValue=$currentValue; newValue=$newValue")
        sp.edit().putLong(KEY_VALUE_LTV, newValue.toRawBits()).apply()
    }

    /**
     * Follows the same pattern as the revenue overload but uses the value_ltv key. The returned
     * sum is what logLtv compares against each threshold.
     */
    private fun addValueLtv(context: Context, valueMicros: Double, currentValueMicro: Double): Double {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val newValue = valueMicros + currentValueMicro
        Log.d(TAG, "currentValue=$currentValueMicro; newValue=$newValue")
        sp.edit().putLong(KEY_VALUE_LTV, newValue.toRawBits()).apply()
        return newValue
    }

    private fun getValueLtv(context: Context): Double {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val raw = sp.getLong(KEY_VALUE_LTV, 0.0.toBits())
        return Double.fromBits(raw)
    }

    /**
     * A flag that was never set reads as false, so every threshold is eligible until
     * setIsValueLtvSend records it.
     */
    private fun isValueLtvSend(context: Context, key: String): Boolean {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        return sp.getBoolean(key, false)
    }

    private fun setIsValueLtvSend(context: Context, key: String) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        sp.edit().putBoolean(key, true).apply()
    }
}
