/*
 * Supplies the IServiceReporter, built from a ReporterConfig, that ServiceReporterImpl hands to
 * its DataSender.
 */
package metrica.reporting;

import androidx.annotation.NonNull;

import com.yandex.metrica.rtm.client.IServiceReporter;

public class MetricaServiceReporter implements IServiceReporter {

    public MetricaServiceReporter(@NonNull final ReporterConfig config) {
    }
}
