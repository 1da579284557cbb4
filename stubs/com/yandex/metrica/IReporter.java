// Stand-in for Yandex AppMetrica (com.yandex.metrica): reports to one API key.
package com.yandex.metrica;

public interface IReporter {
    void reportAdRevenue(AdRevenue adRevenue);

    void reportRevenue(Revenue revenue);
}
