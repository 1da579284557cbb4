/*
 * Contract for sending a Bundle of data; EventReporterImpl implements it through the metrica
 * proxy.
 */
package metrica.reporting;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface DataReporter {

    void reportData(@NonNull Bundle b);
}
