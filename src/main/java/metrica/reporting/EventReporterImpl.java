/*
 * Reports Bundles through a metrica EventToReporterProxy. The public constructor builds the proxy
 * from a crash directory, a context, an executor and default values; the test constructor takes a
 * proxy directly.
 */
package metrica.reporting;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.yandex.metrica.rtm.service.EventToReporterProxy;

import java.util.concurrent.Executor;

public class EventReporterImpl implements DataReporter {

    @NonNull private final EventToReporterProxy proxy;

    public EventReporterImpl(@NonNull final CrashDirectory directory, @NonNull final Context ctx, @NonNull final Executor executor, @NonNull final DefaultValues values) {
        this(new EventToReporterProxy(new CrashDirectoryProvider(directory), ctx, executor, new DefaultValuesImpl(values)));
    }

    @Override
    public void reportData(@NonNull final Bundle b) {
        // Every Throwable from the proxy, Errors included, is caught and dropped, so reporting
        // never fails the caller; a report that fails leaves no sign.
        try {
            proxy.reportData(b);
        } catch (final Throwable ignore) {
        }
    }

    @VisibleForTesting
    EventReporterImpl(@NonNull final EventToReporterProxy proxy) {
        this.proxy = proxy;
    }
}
