/*
 * Records analytics events and keeps a simple session counter in a private SharedPreferences file.
 * Each reported event first stamps the current time as the last activity, then reads the stored
 * session counter, logs the event and sends it to AppMetrica, adding session_id unless the caller
 * asked to leave it out. startSession starts a new session (increments the counter) when no stamp
 * exists or the gap since the last stamp is at least a minute. markActive only refreshes the
 * stamp. Events and markActive move that stamp forward, so startSession must run before them to
 * measure the real idle gap.
 */
package app.analytics

import android.content.Context
import com.yandex.metrica.YandexMetrica
import java.util.Date
import logging.AppLogger

private const val SHARED_PREFS_NAME = "DSMetric"
private const val UPDATE_TIME_KEY = "last_update"
/**
 * Milliseconds. Example: last stamp at 10:00:00 and startSession at 10:01:00 gives a gap of 60000,
 * which is not below this value, so a new session starts.
 */
private const val SESSION_DURATION_MS = 60_000L // 1 минута неактивности = новая сессия

object AnalyticsTracker {

    /**
     * Основная функция отправки событий
     */
    fun trackEvent(
        context: Context,
        event: String,
        extras: Map<String, Any?>? = null,
        async: Boolean = false,
    ) {
        // async is passed on as passSession, so async events are sent without session_id.
        reportEvent(context, event, extras, async)
    }

    /**
     * Обеспечивает отправку события
     */
    fun reportEvent(
        appContext: Context,
        eventName: String,
        eventParams: Map<String, Any?>?,
        passSession: Boolean,
    ) {
        // The stamp is written before anything else, so every event counts as activity and pushes
        // back the one-minute idle window.
        setLastUpdateTime(appContext, Date().time)

        // Reads 0 until startSession has run at least once.
        val sessionId = getSessionId(appContext)

        logEventToConsole(eventName, eventParams)

        // Caller params go in first, so a caller's own "session_id" key is overwritten whenever
        // passSession is false.
        val fullParams = buildMap<String, Any?> {
            eventParams?.let { putAll(it) }
            // When passSession (async in trackEvent) is true, session_id is left out.
            if (!passSession) {
                put("session_id", sessionId)
            }
        }

        sendEventToAppMetrica(eventName, fullParams)
    }

    private fun logEventToConsole(eventName: String, eventParams: Map<String, Any?>?) {
        AppLogger.tag("DSMetric").log("$eventName $eventParams")
    }

    private fun sendEventToAppMetrica(eventName: String, params: Map<String, Any?>) {
        YandexMetrica.reportEvent(eventName, params)
    }

    /**
     * Получает ID сессии
     */
    private fun getSessionId(appContext: Context): Long {
        return appContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
            .getLong("id", 0)
    }

    /**
     * Получает время последнего обновления
     */
    private fun getLastUpdateTime(context: Context): Long {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
            .getLong(UPDATE_TIME_KEY, 0)
    }

    /**
     * Обновляет время
     */
    private fun setLastUpdateTime(context: Context, time: Long) {
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putLong(UPDATE_TIME_KEY, time)
            .apply()
    }

    /**
     * Обновляет ID сессии
     */
    private fun setSessionId(context: Context, id: Long) {
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putLong("id", id)
            .apply()
    }

    /**
     * Начинает работу сессии
     */
    fun startSession(context: Context) {
        val sessionId = getSessionId(context)
        val lastUpdateTime = getLastUpdateTime(context)
        val currentTime = Date().time

        val inactivityTime = currentTime - lastUpdateTime
        // A missing stamp (0) means first run. Example: first run takes the counter from 0 to 1; a
        // 30 s gap leaves it unchanged; a 90 s gap adds 1.
        if (inactivityTime >= SESSION_DURATION_MS || lastUpdateTime == 0L) {
            setSessionId(context, sessionId + 1)
        }

        // The stamp is set here only on first run. Otherwise the next check measures from the last
        // event or markActive call.
        if (lastUpdateTime == 0L) {
            setLastUpdateTime(context, currentTime)
        }
    }

    fun markActive(context: Context) {
        setLastUpdateTime(context, Date().time)
    }
}
