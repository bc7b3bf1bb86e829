// Stand-in for Google Play Billing (not served here): it answers unpaid.
package com.android.billingclient.api;

import java.util.List;

/** A purchase; this stand-in never reports one. */
public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public List<String> getProducts() { throw new UnsupportedOperationException(); }
    public int getPurchaseState() { throw new UnsupportedOperationException(); }
    public String getOriginalJson() { throw new UnsupportedOperationException(); }
    public String getSignature() { throw new UnsupportedOperationException(); }
    public boolean isAcknowledged() { throw new UnsupportedOperationException(); }
    public String getPurchaseToken() { throw new UnsupportedOperationException(); }
}
