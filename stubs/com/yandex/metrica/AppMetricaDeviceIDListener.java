// Stand-in for Yandex AppMetrica (com.yandex.metrica): answers a device id request.
package com.yandex.metrica;

public interface AppMetricaDeviceIDListener {
    enum Reason {
        UNKNOWN,
        NETWORK,
        INVALID_RESPONSE
    }

    void onLoaded(String deviceId);

    void onError(Reason reason);
}
