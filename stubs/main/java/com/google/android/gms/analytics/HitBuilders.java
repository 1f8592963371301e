package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders (play-services-analytics is not served by any
 * registry), with the method names of the version the caller was written against. Each builder
 * sets the hit type ("&t") and the plain hit fields of the analytics protocol.
 */
public class HitBuilders {
    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<>();

        @SuppressWarnings("unchecked")
        protected T set(String name, String value) {
            params.put(name, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder d(String category) {
            return set("&ec", category);
        }

        public EventBuilder c(String action) {
            return set("&ea", action);
        }

        public EventBuilder e(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", String.valueOf(value));
        }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() {
            set("&t", "transaction");
        }

        public TransactionBuilder h(String transactionId) {
            return set("&ti", transactionId);
        }

        public TransactionBuilder c(String affiliation) {
            return set("&ta", affiliation);
        }

        public TransactionBuilder e(double revenue) {
            return set("&tr", String.valueOf(revenue));
        }

        public TransactionBuilder g(double tax) {
            return set("&tt", String.valueOf(tax));
        }

        public TransactionBuilder f(double shipping) {
            return set("&ts", String.valueOf(shipping));
        }

        public TransactionBuilder d(String currencyCode) {
            return set("&cu", currencyCode);
        }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() {
            set("&t", "item");
        }

        public ItemBuilder i(String transactionId) {
            return set("&ti", transactionId);
        }

        public ItemBuilder e(String name) {
            return set("&in", name);
        }

        public ItemBuilder h(String sku) {
            return set("&ic", sku);
        }

        public ItemBuilder c(String category) {
            return set("&iv", category);
        }

        public ItemBuilder setPrice(double price) {
            return set("&ip", String.valueOf(price));
        }

        public ItemBuilder setQuantity(long quantity) {
            return set("&iq", String.valueOf(quantity));
        }

        public ItemBuilder d(String currencyCode) {
            return set("&cu", currencyCode);
        }
    }
}
