// Stand-in for Google Play Billing Library 4.0 (com.android.billingclient:billing), BillingClient:
// the connection succeeds, the user owns nothing, product details come from stubs/billing/skus.json
// and the purchase flow ends with the user cancelling.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

    /** Product details file, resolved from the working directory. */
    private static final String SKUS_FILE = "stubs/billing/skus.json";

    /**
     * Purchases the store account holds. Empty, and nothing in the app or in stubs/ fills it:
     * only test code may add one.
     */
    public static final List<Purchase> purchases = new CopyOnWriteArrayList<>();

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a null listener and a builder without enablePendingPurchases; the library's
         * build throws IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;

    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup finishes within this call; the library binds to the Play Store service and reports
        // later on the main thread.
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        try {
            // Read and answered on the caller's thread, even when not ready; the library answers
            // asynchronously and gives SERVICE_DISCONNECTED without a connection.
            String text = new String(Files.readAllBytes(new File(SKUS_FILE).toPath()), StandardCharsets.UTF_8);
            JSONArray skus = (JSONArray) new JSONTokener(text).nextValue();
            for (int i = 0; i < skus.length(); i++) {
                SkuDetails details = new SkuDetails(skus.getJSONObject(i).toString());
                if (params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        } catch (IOException | JSONException | ClassCastException e) {
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR, SKUS_FILE + ": " + e), null);
            return;
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(purchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> history = new ArrayList<>();
        try {
            for (Purchase purchase : purchases) {
                history.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
            }
        } catch (JSONException e) {
            responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.ERROR, e.toString()), null);
            return;
        }
        responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), history);
    }

    /** The flow opens, and the user leaves it without buying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
