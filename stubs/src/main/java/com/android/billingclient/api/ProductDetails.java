// Stand-in for Google Play Billing (not served here): it answers unpaid.
package com.android.billingclient.api;

public class ProductDetails {
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String formattedPrice) {
        offer = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
