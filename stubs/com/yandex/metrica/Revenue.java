// Stand-in for Yandex AppMetrica (com.yandex.metrica): the revenue of one purchase or paid event.
package com.yandex.metrica;

import java.util.Currency;

public class Revenue {
    private final long priceMicros;
    private final Currency currency;
    private final Integer quantity;
    private final String productID;
    private final String payload;

    private Revenue(Builder b) {
        priceMicros = b.priceMicros;
        currency = b.currency;
        quantity = b.quantity;
        productID = b.productID;
        payload = b.payload;
    }

    public static Builder newBuilderWithMicros(long priceMicros, Currency currency) {
        return new Builder(priceMicros, currency);
    }

    @Override
    public String toString() {
        return "Revenue{" + priceMicros + " micros " + currency + ", product=" + productID
                + ", quantity=" + quantity + ", payload=" + payload + "}";
    }

    public static class Builder {
        private final long priceMicros;
        private final Currency currency;
        private Integer quantity;
        private String productID;
        private String payload;

        Builder(long priceMicros, Currency currency) {
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public Builder withQuantity(Integer quantity) {
            this.quantity = quantity;
            return this;
        }

        public Builder withProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public Builder withPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Revenue build() {
            return new Revenue(this);
        }
    }
}
