/*
 * Builds a DataSender from a MetricaServiceReporter and a ReporterDescriptor made from the given
 * string and flag. The sender passes through a DataSenderHolder to the constructor that stores it,
 * and any failure during setup propagates as a Throwable.
 */
package metrica.reporting;

import androidx.annotation.NonNull;

import com.yandex.metrica.rtm.client.DataSender;
import com.yandex.metrica.rtm.client.ReporterDescriptor;

public class ServiceReporterImpl implements Reporter {

    @NonNull private final DataSender sender;

    public ServiceReporterImpl(@NonNull final ReporterConfig reporterConfig, @NonNull final String str, final boolean flag) throws Throwable {
        this(new DataSenderHolder(new DataSender(new MetricaServiceReporter(reporterConfig), new ReporterDescriptor(str, flag))));
    }

    ServiceReporterImpl(@NonNull final DataSenderHolder holder) throws Throwable {
        sender = holder.getSender();
    }
}
