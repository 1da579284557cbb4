/*
 * Built from a CrashDirectory and passed to EventToReporterProxy and ExceptionProcessor as their
 * crash directory provider.
 */
package metrica.reporting;

import androidx.annotation.NonNull;

import com.yandex.metrica.rtm.client.CrashesDirectoryProvider;

public class CrashDirectoryProvider implements CrashesDirectoryProvider {

    public CrashDirectoryProvider(@NonNull final CrashDirectory crashDirectory) {
    }
}
