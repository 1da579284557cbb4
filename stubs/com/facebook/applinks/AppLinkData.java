// Stand-in for the Facebook SDK's AppLinkData (deferred app links from ad installs): only the members the app calls.
// No ad network attributes installs here, so a fetch reports that there is no deferred link.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final String ref;
    private final Uri targetUri;

    AppLinkData(String ref, Uri targetUri) {
        this.ref = ref;
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public String getRef() {
        return ref;
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
