/*
 * Keeps two process-wide static values for background events: a counter that callers increment and
 * reset, and a one-shot flag that lets writeBackgroundEvent push time info only once until
 * resetFlushFlag re-arms it.
 */
package app.analytics2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import pro.userx.server.model.request.ClientParamsRequest;

public class BackgroundEventTracker {
    private static final AtomicInteger eventCount = new AtomicInteger(0);
    private static final AtomicBoolean flushStarted = new AtomicBoolean(false);

    public static void resetFlushFlag() {
        flushStarted.set(false);
    }

    public static void writeBackgroundEvent(ClientParamsRequest clientParamsRequest) {
        Logger2.debugInfo("UserEventsService", "write background event (firstArg: " + clientParamsRequest.getFirstArg() + ")");
        StreamingService.pushUserEvent(clientParamsRequest.getFirstArg(), clientParamsRequest.getSecondArg());
        // compareAndSet lets exactly one caller win after each reset, even when threads race.
        if (flushStarted.compareAndSet(false, true)) {
            StreamingService.pushTimeInfo();
        }
    }

    public static void resetEventCount() {
        eventCount.set(0);
    }

    public static int getEventCount() {
        return eventCount.get();
    }

    /**
     * writeBackgroundEvent never touches this counter; it changes only through these methods.
     */
    public static void incrementEventCount() {
        eventCount.incrementAndGet();
    }
}
