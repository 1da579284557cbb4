// Stand-in for Yandex AppMetrica (com.yandex.metrica): the kind of ad a revenue came from.
package com.yandex.metrica;

public enum AdType {
    NATIVE,
    INTERSTITIAL,
    OTHER,
    MREC
}
