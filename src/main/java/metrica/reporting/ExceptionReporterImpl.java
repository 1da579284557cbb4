/*
 * Forwards exceptions and messages to a metrica ExceptionProcessor built from the context and a
 * crash directory provider. Both constructors declare Throwable, so callers must handle a failed
 * setup.
 */
package metrica.reporting;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.yandex.metrica.rtm.client.ExceptionProcessor;

public class ExceptionReporterImpl implements ExceptionReporter {

    @NonNull private final ExceptionProcessor processor;

    public ExceptionReporterImpl(@NonNull final CrashDirectory directory, @NonNull final Context ctx) throws Throwable {
        this(new ExceptionProcessor(ctx, new CrashDirectoryProvider(directory)));
    }

    @Override
    public void reportException(@Nullable final String message, @Nullable final Throwable t) {
        // Every Throwable from the processor is caught and dropped, so reporting a crash cannot
        // raise a second one.
        try {
            processor.onException(message, t);
        } catch (final Throwable ignore) {
        }
    }

    @VisibleForTesting
    ExceptionReporterImpl(@NonNull final ExceptionProcessor processor) throws Throwable {
        this.processor = processor;
    }
}
