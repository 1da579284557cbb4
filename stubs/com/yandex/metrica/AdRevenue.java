// Stand-in for Yandex AppMetrica (com.yandex.metrica): the revenue of one ad impression.
package com.yandex.metrica;

import java.math.BigDecimal;
import java.util.Currency;

public class AdRevenue {
    private final BigDecimal adRevenue;
    private final Currency currency;
    private final AdType adType;
    private final String adNetwork;
    private final String adUnitId;
    private final String adUnitName;
    private final String adPlacementId;
    private final String adPlacementName;
    private final String precision;

    private AdRevenue(Builder b) {
        adRevenue = b.adRevenue;
        currency = b.currency;
        adType = b.adType;
        adNetwork = b.adNetwork;
        adUnitId = b.adUnitId;
        adUnitName = b.adUnitName;
        adPlacementId = b.adPlacementId;
        adPlacementName = b.adPlacementName;
        precision = b.precision;
    }

    public static Builder newBuilder(BigDecimal adRevenue, Currency currency) {
        return new Builder(adRevenue, currency);
    }

    public static Builder newBuilder(long adRevenueMicros, Currency currency) {
        return new Builder(BigDecimal.valueOf(adRevenueMicros, 6), currency);
    }

    @Override
    public String toString() {
        return "AdRevenue{" + adRevenue.toPlainString() + " " + currency + ", type=" + adType
                + ", network=" + adNetwork + ", unit=" + adUnitId + "/" + adUnitName
                + ", placement=" + adPlacementId + "/" + adPlacementName + ", precision=" + precision + "}";
    }

    public static class Builder {
        private final BigDecimal adRevenue;
        private final Currency currency;
        private AdType adType;
        private String adNetwork;
        private String adUnitId;
        private String adUnitName;
        private String adPlacementId;
        private String adPlacementName;
        private String precision;

        Builder(BigDecimal adRevenue, Currency currency) {
            this.adRevenue = adRevenue;
            this.currency = currency;
        }

        public Builder withAdType(AdType adType) {
            this.adType = adType;
            return this;
        }

        public Builder withAdNetwork(String adNetwork) {
            this.adNetwork = adNetwork;
            return this;
        }

        public Builder withAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder withAdUnitName(String adUnitName) {
            this.adUnitName = adUnitName;
            return this;
        }

        public Builder withAdPlacementId(String adPlacementId) {
            this.adPlacementId = adPlacementId;
            return this;
        }

        public Builder withAdPlacementName(String adPlacementName) {
            this.adPlacementName = adPlacementName;
            return this;
        }

        public Builder withPrecision(String precision) {
            this.precision = precision;
            return this;
        }

        public AdRevenue build() {
            return new AdRevenue(this);
        }
    }
}
