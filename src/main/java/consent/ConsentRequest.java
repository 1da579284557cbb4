package consent;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.consent_sdk.zzcn;

import java.util.ArrayList;
import java.util.List;

/** A class that contains information needed to obtain consent from a user. */
public class ConsentRequest {

    /**
     * Both fields are fixed when build() runs, so later changes to the Builder never reach an
     * existing request.
     */
    private final int debugGeography;
    private final boolean canRequestAds;

    /** Builder for {@link ConsentRequest}. */
    public static class Builder {
        /**
         * The hashes are only read inside build(); the request itself keeps no copy of them.
         */
        private final List testDeviceHashes;
        private int debugGeography;
        private final Context context;
        private boolean tagForUnderAgeOfConsent;

        public Builder(@RecentlyNonNull Context context) {
            this.testDeviceHashes = new ArrayList();
            this.debugGeography = 0;
            // The application context is kept so that a Builder held for a long time does not pin
            // an Activity.
            this.context = context.getApplicationContext();
        }

        static int getDebugGeography(Builder builder) {
            return builder.debugGeography;
        }

        /**
         * Adds a hashed device ID to match against.
         *
         * @param hashedId A hashed device ID.
         */
        @RecentlyNonNull
        public ConsentRequest.Builder addTestDeviceHashedId(@RecentlyNonNull String hashedId) {
            testDeviceHashes.add(hashedId);
            return this;
        }

        /**
         * Creates an instance of {@link ConsentRequest} built from the set attributes.
         */
        @RecentlyNonNull
        public ConsentRequest build() {

            // This is true if any one of the three conditions holds, so tagging under age of
            // consent is enough on its own. A hash added after build() does not change a request
            // that was already built.
            boolean canRequestAds = zzcn.zzb() || testDeviceHashes.contains(zzcn.zza(context)) || tagForUnderAgeOfConsent;

            return new ConsentRequest(canRequestAds, this);
        }

        @RecentlyNonNull
        public ConsentRequest.Builder setDebugGeography(int geography) {
            debugGeography = geography;
            return this;
        }

        /**
         * Sets the tag for under age of consent.
         */
        @KeepForSdk
        @RecentlyNonNull
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

    }

    /**
     * Package-private, so instances come only from Builder.build().
     */
    ConsentRequest(boolean canRequestAds, Builder builder) {
        this.canRequestAds = canRequestAds;
        this.debugGeography = Builder.getDebugGeography(builder);
    }

    public int getDebugGeography() {
        return debugGeography;
    }

    /**
     * Whether or not ads can be requested.
     */
    public boolean canRequestAds() {
        return canRequestAds;
    }

}
