package media.source;

import android.os.Handler;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.u0;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/** Interface for callbacks to be notified of {@link MediaSource} events. */
public interface MediaSourceEventListener {

    /** Dispatches events to {@link MediaSourceEventListener}s. */
    class EventDispatcher {

        /** The timeline window index reported with the events.  */
        public final int windowIndex;

        /** The media period id reported with the events, if any. */
        @Nullable public final MediaSource.MediaPeriodId mediaPeriodId;

        /**
         * One list is shared by this dispatcher and by every view made through withParameters.
         * Adding or removing a listener on any of them affects all. Iteration works on a snapshot,
         * so a listener added or removed during a dispatch loop does not change that loop.
         */
        private final CopyOnWriteArrayList<ListenerHolder> listeners;
        /**
         * Added to every media time passed through adjustMediaTime. It is not added to times that
         * are already the unset marker.
         */
        private final long mediaTimeOffsetMs;

        /**
         * Creates an event dispatcher.
         */
        public EventDispatcher() {
            // Starts with no listeners, window index 0, no media period id and no offset.
            this(
                    /* listeners= */ new CopyOnWriteArrayList<>(),
                    /* windowIndex= */ 0,
                    /* mediaPeriodId= */ null,
                    /* mediaTimeOffsetMs= */ 0);
        }

        /**
         * Removes a listener from the list.
         *
         * @param eventListener The listener to be removed.
         */
        public void removeListener(MediaSourceEventListener eventListener) {
            // Removing while iterating is allowed here because the iterator reads a snapshot of
            // the list.
            for (ListenerHolder listenerHolder : listeners) {
                // Matches by identity and not equals. Every holder with this exact listener
                // instance is removed, including duplicates added with different handlers.
                if (listenerHolder.listener == eventListener) {
                    listeners.remove(listenerHolder);
                }
            }
        }

        /**
         * Returns a view of this event dispatcher with pre-configured parameters.
         *
         * @param windowIndex The timeline window index reported with the events.
         * @param mediaPeriodId The {@link MediaSource.MediaPeriodId} reported with the events.
         * @param mediaTimeOffsetMs The offset to be added to all media times.
         * @return A view of this event dispatcher with pre-configured parameters.
         */
        @CheckResult
        public EventDispatcher withParameters(
                int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, long mediaTimeOffsetMs) {
            // The listener list is passed by reference, not copied. Only the window index, period
            // id and offset differ. This dispatcher is not changed, so the returned view must be
            // used.
            return new EventDispatcher(listeners, windowIndex, mediaPeriodId, mediaTimeOffsetMs);
        }

        /**
         * Private, so dispatchers come only from the public no-argument constructor or
         * withParameters.
         */
        private EventDispatcher(
                CopyOnWriteArrayList<ListenerHolder> listeners,
                int windowIndex,
                @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                long mediaTimeOffsetMs) {
            this.listeners = listeners;
            this.windowIndex = windowIndex;
            this.mediaPeriodId = mediaPeriodId;
            this.mediaTimeOffsetMs = mediaTimeOffsetMs;
        }

        /**
         * Adds a listener to the list.
         *
         * @param handler A handler to the listener.
         * @param eventListener The listener to be added.
         */
        public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
            c3.a_2.e(handler);
            c3.a_2.e(eventListener);
            // Duplicates are not checked. A listener added twice gets every event twice.
            listeners.add(new ListenerHolder(handler, eventListener));
        }

        /**
         * Dispatches an event to all listeners.
         */
        public void fireMediaLoadData(
                int trackType,
                @Nullable u0 trackFormat,
                int trackSelectionReason,
                @Nullable Object trackSelectionData,
                long mediaTimeMs) {
            // The end time is passed directly, not through adjustMediaTime. So it always stays
            // -9223372036854775807L (Long.MIN_VALUE + 1), the same marker adjustMediaTime
            // preserves.
            dispatchMediaLoadData(
                    new MediaLoadData(
                            /* dataType= */ 1,
                            trackType,
                            trackFormat,
                            trackSelectionReason,
                            trackSelectionData,
                            adjustMediaTime(/* mediaTimeMs= */ mediaTimeMs),
                            /* mediaEndTimeMs= */ -9223372036854775807L));
        }

        /**
         * Dispatches an event to all listeners.
         *
         * @param mediaLoadData The load data.
         */
        public void dispatchMediaLoadData(MediaLoadData mediaLoadData) {
            // This delivers onUpstreamDiscarded, not a load callback.
            for (ListenerHolder listenerHolder : listeners) {
                // The listener is read out of the holder before the lambda is built. The deferred
                // call then uses the listener present at dispatch time, even though the holder
                // fields are mutable.
                MediaSourceEventListener listener = listenerHolder.listener;
                c3.n0_2.C0(
                        listenerHolder.handler, () -> invokeUpstreamDiscarded(listener, mediaLoadData));
            }
        }

        /**
         * Dispatches one event to all listeners.
         *
         * @param loadEventInfo The load information.
         * @param dataType The content of the load data.
         * @param trackType The track type of the load data.
         * @param trackFormat The track format for the load data.
         * @param trackSelectionReason The track selection reason.
         * @param trackSelectionData Optional data about the track selection.
         * @param mediaStartTimeMs The start time of the media being loaded.
         * @param mediaEndTimeMs The end time of the media being loaded.
         */
        public void fireLoadStarted(
                LoadEventInfo loadEventInfo,
                int dataType,
                int trackType,
                @Nullable u0 trackFormat,
                int trackSelectionReason,
                @Nullable Object trackSelectionData,
                long mediaStartTimeMs,
                long mediaEndTimeMs) {
            // Both the start and end times are adjusted. An unset end time stays unset.
            dispatchLoadStarted(
                    loadEventInfo,
                    new MediaLoadData(
                            dataType,
                            trackType,
                            trackFormat,
                            trackSelectionReason,
                            trackSelectionData,
                            adjustMediaTime(mediaStartTimeMs),
                            adjustMediaTime(mediaEndTimeMs)));
        }

        /**
         * Dispatches one event to all listeners.
         *
         * @param loadEventInfo The load information.
         * @param mediaLoadData The load data.
         */
        public void dispatchLoadStarted(
                LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            // Each listener is invoked through its own handler, so listeners with different
            // handlers may run on different threads.
            for (ListenerHolder listenerHolder : listeners) {
                MediaSourceEventListener listener = listenerHolder.listener;
                c3.n0_2.C0(
                        listenerHolder.handler,
                        () -> invokeLoadStarted(listener, loadEventInfo, mediaLoadData));
            }
        }

        /**
         * Dispatches one event to all listeners.
         *
         * @param loadEventInfo The load information.
         * @param dataType The content of the load data.
         * @param trackType The track type of the load data.
         * @param trackFormat The track format for the load data.
         * @param trackSelectionReason The track selection reason.
         * @param trackSelectionData Optional data about the track selection.
         * @param mediaStartTimeMs The start time of the media being loaded.
         * @param mediaEndTimeMs The end time of the media being loaded.
         */
        public void fireLoadCompleted(
                LoadEventInfo loadEventInfo,
                int dataType,
                int trackType,
                @Nullable u0 trackFormat,
                int trackSelectionReason,
                @Nullable Object trackSelectionData,
                long mediaStartTimeMs,
                long mediaEndTimeMs) {
            // Both times get the same offset, so the span end minus start is unchanged.
            dispatchLoadCompleted(
                    loadEventInfo,
                    new MediaLoadData(
                            dataType,
                            trackType,
                            trackFormat,
                            trackSelectionReason,
                            trackSelectionData,
                            adjustMediaTime(mediaStartTimeMs),
                            adjustMediaTime(mediaEndTimeMs)));
        }

        /**
         * Dispatches one event to all listeners.
         *
         * @param loadEventInfo The load information.
         * @param mediaLoadData The load data.
         */
        public void dispatchLoadCompleted(
                LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            for (ListenerHolder listenerHolder : listeners) {
                MediaSourceEventListener listener = listenerHolder.listener;
                c3.n0_2.C0(
                        listenerHolder.handler,
                        () -> invokeLoadCompleted(listener, loadEventInfo, mediaLoadData));
            }
        }

        /**
         * Dispatches one event to all listeners.
         *
         * @param loadEventInfo The load information.
         * @param dataType The content of the load data.
         * @param trackType The track type of the load data.
         * @param trackFormat The track format for the load data.
         * @param trackSelectionReason The track selection reason.
         * @param trackSelectionData Optional data about the track selection.
         * @param mediaStartTimeMs The start time of the media being loaded.
         * @param mediaEndTimeMs The end time of the media being loaded.
         * @param error The {@link IOException} that caused the error.
         * @param wasCanceled Whether the load was canceled.
         */
        public void fireLoadError(
                LoadEventInfo loadEventInfo,
                int dataType,
                int trackType,
                @Nullable u0 trackFormat,
                int trackSelectionReason,
                @Nullable Object trackSelectionData,
                long mediaStartTimeMs,
                long mediaEndTimeMs,
                IOException error,
                boolean wasCanceled) {
            // The error and the canceled flag are forwarded unchanged. Only the media times are
            // adjusted.
            dispatchLoadError(
                    loadEventInfo,
                    new MediaLoadData(
                            dataType,
                            trackType,
                            trackFormat,
                            trackSelectionReason,
                            trackSelectionData,
                            adjustMediaTime(mediaStartTimeMs),
                            adjustMediaTime(mediaEndTimeMs)),
                    error,
                    wasCanceled);
        }

        /**
         * Dispatches one event to all listeners.
         *
         * @param loadEventInfo The load information.
         * @param mediaLoadData The load data.
         * @param error The {@link IOException} that caused the error.
         * @param wasCanceled Whether the load was canceled.
         */
        public void dispatchLoadError(
                LoadEventInfo loadEventInfo,
                MediaLoadData mediaLoadData,
                IOException error,
                boolean wasCanceled) {
            // The same IOException instance is handed to every listener.
            for (ListenerHolder listenerHolder : listeners) {
                MediaSourceEventListener listener = listenerHolder.listener;
                c3.n0_2.C0(
                        listenerHolder.handler,
                        () -> invokeLoadError(listener, loadEventInfo, mediaLoadData, error, wasCanceled));
            }
        }

        /**
         * Dispatches one event to all listeners.
         *
         * @param loadEventInfo The load information.
         * @param dataType The content of the load data.
         * @param trackType The track type of the load data.
         * @param trackFormat The track format for the load data.
         * @param trackSelectionReason The track selection reason.
         * @param trackSelectionData Optional data about the track selection.
         * @param mediaStartTimeMs The start time of the media being loaded.
         * @param mediaEndTimeMs The end time of the media being loaded.
         */
        public void fireLoadCanceled(
                LoadEventInfo loadEventInfo,
                int dataType,
                int trackType,
                @Nullable u0 trackFormat,
                int trackSelectionReason,
                @Nullable Object trackSelectionData,
                long mediaStartTimeMs,
                long mediaEndTimeMs) {
            // Both times are adjusted, as in the other load events.
            dispatchLoadCanceled(
                    loadEventInfo,
                    new MediaLoadData(
                            dataType,
                            trackType,
                            trackFormat,
                            trackSelectionReason,
                            trackSelectionData,
                            adjustMediaTime(mediaStartTimeMs),
                            adjustMediaTime(mediaEndTimeMs)));
        }

        /**
         * Dispatches one event to all listeners.
         *
         * @param loadEventInfo The load information.
         * @param mediaLoadData The load data.
         */
        public void dispatchLoadCanceled(
                LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            // Listener order follows insertion order in the shared list.
            for (ListenerHolder listenerHolder : listeners) {
                MediaSourceEventListener listener = listenerHolder.listener;
                c3.n0_2.C0(
                        listenerHolder.handler,
                        () -> invokeLoadCanceled(listener, loadEventInfo, mediaLoadData));
            }
        }

        // Converts the time and adds the offset, keeping the unset marker as it is.
        private long adjustMediaTime(long mediaTimeMs) {
            // The converted value is compared with the unset marker before the offset is added.
            long mediaTimeUs = c3.n0_2.O0(mediaTimeMs);
            // Example: with an offset of 1000 and a converted time of 5000 the result is 6000. A
            // converted value equal to the marker comes back unchanged, whatever the offset.
            return mediaTimeUs == -9223372036854775807L ? -9223372036854775807L : mediaTimeOffsetMs + mediaTimeUs;
        }

        /**
         * Runs through the listener's handler. It reports this dispatcher's window index and
         * period id, and the period id may be null.
         */
        private void invokeLoadStarted(
                MediaSourceEventListener listener,
                LoadEventInfo loadEventInfo,
                MediaLoadData mediaLoadData) {
            listener.onLoadStarted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
        }

        private void invokeLoadCompleted(
                MediaSourceEventListener listener,
                LoadEventInfo loadEventInfo,
                MediaLoadData mediaLoadData) {
            listener.onLoadCompleted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
        }

        private void invokeLoadError(
                MediaSourceEventListener listener,
                LoadEventInfo loadEventInfo,
                MediaLoadData mediaLoadData,
                IOException error,
                boolean wasCanceled) {
            listener.onLoadError(
                    windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled);
        }

        /**
         * Like the other invokers, this reads windowIndex and mediaPeriodId from the dispatcher
         * that made the call, not from the listener.
         */
        private void invokeLoadCanceled(
                MediaSourceEventListener listener,
                LoadEventInfo loadEventInfo,
                MediaLoadData mediaLoadData) {
            listener.onLoadCanceled(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
        }

        /**
         * The only event delivered without a LoadEventInfo.
         */
        private void invokeUpstreamDiscarded(
                MediaSourceEventListener listener, MediaLoadData mediaLoadData) {
            listener.onUpstreamDiscarded(windowIndex, mediaPeriodId, mediaLoadData);
        }

        /**
         * Pairs a listener with the handler its events are posted through. Both fields are public
         * and mutable.
         */
        private static final class ListenerHolder {

            public Handler handler;
            public MediaSourceEventListener listener;

            public ListenerHolder(Handler handler, MediaSourceEventListener listener) {
                this.handler = handler;
                this.listener = listener;
            }
        }
    }

    /** Called when a load starts. */
    void onLoadStarted(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData);

    /** Called with media load data that has no load information. */
    void onUpstreamDiscarded(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            MediaLoadData mediaLoadData);

    /**
     * Called when a load error occurs.
     *
     * @param windowIndex The window index reported with the event.
     * @param mediaPeriodId The media period id, or {@code null}.
     * @param loadEventInfo A {@link LoadEventInfo} for the error event.
     * @param mediaLoadData A {@link MediaLoadData} for the loaded data.
     * @param error The load error.
     * @param wasCanceled Whether the load was canceled as a result of the error.
     */
    void onLoadError(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData,
            IOException error,
            boolean wasCanceled);

    /** Called when a load completes. */
    void onLoadCompleted(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData);

    /** Called when a load is canceled. */
    void onLoadCanceled(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData);

}
