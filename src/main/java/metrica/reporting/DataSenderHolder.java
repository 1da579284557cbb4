/*
 * Wraps a DataSender so that ServiceReporterImpl receives one through its package-private
 * constructor and unwraps it with getSender.
 */
package metrica.reporting;

import androidx.annotation.NonNull;

import com.yandex.metrica.rtm.client.DataSender;

class DataSenderHolder {

    @NonNull private final DataSender sender;

    public DataSenderHolder(@NonNull final DataSender sender) {
        this.sender = sender;
    }

    @NonNull
    public DataSender getSender() {
        return sender;
    }
}
