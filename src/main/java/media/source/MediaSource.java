package media.source;

import android.os.Handler;

import androidx.annotation.Nullable;

import b3.a0_2;
import b3.b_2;

import com.google.android.exoplayer2.drm.h_2;
import com.google.android.exoplayer2.u1_2;
import com.google.android.exoplayer2.y0_2;

import java.io.IOException;

import p1.m3_2;

/**
 * Provides media periods and a timeline for them.
 */
public interface MediaSource {

    /** Identifies a {@link MediaPeriod}. */
    final class MediaPeriodId extends MediaPeriodIdBase {

        /**
         * Creates a media period identifier.
         *
         * @param periodUid The unique id of the timeline period.
         */
        public MediaPeriodId(Object periodUid) {
            // Only the period uid is given here; all other fields are left to the base class.
            super(periodUid);
        }

        /**
         * Creates a media period identifier.
         *
         * @param periodUid The unique id of the timeline period.
         * @param adGroupIndex The index of the ad group in the period.
         * @param adIndexInAdGroup The index of the ad in its ad group.
         * @param windowSequenceNumber The sequence number of the window.
         */
        public MediaPeriodId(
                Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber) {
            // With this form, pass the ad group index before the ad index, and the window sequence
            // number last.
            super(periodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber);
        }

        /**
         * Creates a media period identifier.
         *
         * @param periodUid The unique id of the timeline period.
         * @param windowSequenceNumber The sequence number of the window.
         */
        public MediaPeriodId(Object periodUid, long windowSequenceNumber) {
            // An int second argument widens to long and lands here as the window sequence number.
            super(periodUid, windowSequenceNumber);
        }

        /**
         * Creates a media period identifier.
         *
         * @param periodUid The unique id of the timeline period.
         * @param windowSequenceNumber The sequence number of the window.
         * @param adGroupIndex The index of the ad group.
         */
        public MediaPeriodId(Object periodUid, long windowSequenceNumber, int adGroupIndex) {
            // The order differs from the four-argument form: the window sequence number comes
            // before the ad group index. A call with two int arguments, such as (uid, 1, 2),
            // resolves here by widening, so 1 becomes the window sequence number.
            super(periodUid, windowSequenceNumber, adGroupIndex);
        }

        /**
         * Creates a media period identifier from an existing one.
         *
         * @param periodId The existing media period id.
         */
        public MediaPeriodId(MediaPeriodIdBase periodId) {
            // Copies through the base class, so any MediaPeriodIdBase can be turned into a
            // MediaPeriodId.
            super(periodId);
        }

        /**
         * Returns a copy of this period identifier but with {@code newPeriodUid} as its period uid.
         */
        public MediaPeriodId copyWithPeriodUid(Object newPeriodUid) {
            // super.a's result goes through the copy constructor, so callers get a MediaPeriodId
            // and not the base type.
            return new MediaPeriodId(super.a(newPeriodUid));
        }
    }

    /**
     * Listener for information refresh in a source.
     */
    interface SourceInfoRefreshListener {

        /**
         * Called when the information of the source has been updated.
         *
         * @param source The source whose info has been updated.
         * @param timeline The source's timeline.
         */
        void onSourceInfoRefreshed(MediaSource source, u1_2 timeline);
    }

    /**
     * A marker interface without members.
     */
    interface SourceMarker {}

    /**
     * Enables the source.
     *
     * @param listener The {@link SourceInfoRefreshListener} of the source.
     */

    void enableSource(SourceInfoRefreshListener listener);

    /** Returns the media item of this source. */

    y0_2 getMediaItem();

    /**
     * Prepares the source for the given listener.
     *
     * @param listener The {@link SourceInfoRefreshListener} of the source.
     */

    void prepareSource(SourceInfoRefreshListener listener, @Nullable a0_2 prepareException, m3_2 playerId);

    /**
     * Creates a {@link MediaPeriod}.
     *
     * @param id The identifier of the period.
     * @param allocator The allocator for the period.
     * @param startPositionUs The position in the period to start from.
     * @return The created {@link MediaPeriod}.
     */
    MediaPeriod createPeriod(MediaPeriodId id, b_2 allocator, long startPositionUs);

    /**
     * Releases the period.
     *
     * @param mediaPeriod The period to release.
     */

    void releasePeriod(MediaPeriod mediaPeriod);

    /**
     * Disables the source.
     */

    void disableSource(SourceInfoRefreshListener listener);

    /** Adds a DRM event listener. */

    void addDrmEventListener(Handler handler, h_2 eventListener);

    /** Removes a DRM event listener. */

    void removeDrmEventListener(h_2 eventListener);

    /**
     * Adds a {@link MediaSourceEventListener} to the source.
     *
     * @param handler A handler for the listener.
     * @param eventListener The listener to be added.
     */

    void addEventListener(Handler handler, MediaSourceEventListener eventListener);

    /**
     * Returns whether the media source has a single window.
     */
    boolean isSingleWindow();

    /**
     * Returns the initial timeline, or {@code null}.
     */

    @Nullable
    u1_2 getInitialTimeline();

    /**
     * Removes a {@link MediaSourceEventListener} from the source.
     *
     * @param eventListener The listener to be removed.
     */

    void removeEventListener(MediaSourceEventListener eventListener);

    /**
     * Throws any pending error encountered while refreshing source information.
     */
    void maybeThrowSourceInfoRefreshError() throws IOException;

    /**
     * Releases the source.
     */
    void releaseSource(SourceInfoRefreshListener listener);

}
