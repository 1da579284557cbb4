/*
 * Runs two background jobs. syncTime does a one-off time sync against the configured time server
 * on the AsyncTask pool. A polling timer repeatedly recomputes a clock offset and notifies a
 * listener when it changes. The singleton holds the timer and the last seen offset, so each
 * startPolling replaces any earlier polling. Polling does work only while UserXSdk allows a
 * session.
 */
package app.analytics2;

import android.app.Application;
import android.os.AsyncTask;

import java.util.Timer;
import java.util.TimerTask;

import pro.userx.Density;
import userx.TimeSyncClient;

public class TimerHelper {

    private static TimerHelper instance;

    /**
     * Lazily creates the single instance under a class lock. The outer null check skips the lock
     * once the instance exists.
     */
    public static TimerHelper getInstance() {
        if(instance == null) {
            synchronized (TimerHelper.class) {
                if (instance == null) {
                    instance = new TimerHelper();
                }
            }
        }
        return instance;
    }

    private Timer timer;
    private TimerTask timerTask;
    private long lastCheckTime = 0;
    private long lastValue = 0;

    public interface ChangeListener {
        void onChanged();
    }

    public static void syncTime(final boolean mAsync) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger2.debugInfo("TimerHelper", "syncTime start");
                    long startTime = System.currentTimeMillis();
                    Application application = UserXSdk.getApplication();
                    TimeSyncClient timeSyncClient = TimeSyncClient.create()
                            .withHost(Density.getTimeServerHost())
                            .withConnectionTimeout(4000)
                            .withContext(application)
                            .withMaxDelay(3000);
                    if (mAsync) {
                        TimeSyncClient.reset();
                    }
                    timeSyncClient.initialize();
                    long processingTime = System.currentTimeMillis() - startTime;
                    // pushTimeInfo also runs in the catch block, so time info is pushed after
                    // every attempt, whether it succeeded or failed.
                    StreamingService.pushTimeInfo();
                    Logger2.debugInfo("TimerHelper", "syncTime finished, processingTime: " + processingTime);
                } catch (Exception e) {
                    StreamingService.pushTimeInfo();
                    Logger2.errorIfDebug("TimerHelper", "syncTime error, msg: " + e.getMessage());
                }
            }
        });
    }

    public void startPolling(final ChangeListener listener) {
        // Cancels any earlier task and timer first, so at most one polling timer from this
        // instance runs.
        stopPolling();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (UserXSdk.isSessionAllowed()) {

                        long currentTime = System.currentTimeMillis();
                        // Recomputes only when more than 100 ms have passed since the previous
                        // allowed tick. lastCheckTime is updated on every allowed tick either way.
                        if(currentTime - lastCheckTime > 100) {
                            long value = TimeOffsetCalculator.calculate(ClockSource.read());

                            // Fires only on a change. For example, values 5, 5, 7 fire on the
                            // first tick (5 differs from the initial 0) and on the third.
                            if(lastValue != value) {
                                listener.onChanged();
                            }

                            lastValue = value;
                        }

                        lastCheckTime = currentTime;
                    }
                } catch (Throwable throwable) {
                    // ignored
                }
            }
        };
        timer = new Timer();
        // The first run comes after 700 ms and then every 300 ms. A new Timer is built each time
        // because a cancelled Timer cannot be scheduled again.
        timer.schedule(timerTask, 700, 300);
    }

    public void stopPolling() {
        if (timerTask != null) timerTask.cancel();
        if (timer != null) timer.cancel();
    }

}
