/*
 * Adapts DefaultValues to the DefaultValuesProvider type that EventToReporterProxy needs when
 * EventReporterImpl builds it.
 */
package metrica.reporting;

import androidx.annotation.NonNull;

import com.yandex.metrica.rtm.service.DefaultValuesProvider;

class DefaultValuesImpl implements DefaultValuesProvider {

    DefaultValuesImpl(@NonNull final DefaultValues values) {
    }
}
