/*
 * Contract for reporting an exception with an optional message; either argument may be null.
 */
package metrica.reporting;

import androidx.annotation.Nullable;

public interface ExceptionReporter {

    void reportException(@Nullable String s, @Nullable Throwable t);
}
