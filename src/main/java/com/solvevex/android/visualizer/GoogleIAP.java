/*
 * Wraps the Play Billing client in one shared instance that connects, caches product details,
 * launches purchases and reports ownership. init builds the client and starts a connection. When
 * setup reports OK, the subscription and one-time product details are requested and existing
 * purchases are checked. Ownership results are posted to live values on VisualizerApp and, if a
 * listener is set, passed to OnPurchaseListener. Purchases from a flow arrive through
 * updatedListener and are acknowledged there. All billing replies arrive through callbacks, so the
 * details lists stay empty until their queries return.
 */
package com.solvevex.android.visualizer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class GoogleIAP {
    /**
     * Chooses what launchPurchaseFlow buys: Monthly and Yearly match the two subscription ids, OTS
     * matches the one-time in-app product id.
     */
    public enum ITEM {
        Monthly, Yearly, OTS
    }

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Created eagerly and returned by shared(), so every caller uses the same client, cached lists
     * and listener.
     */
    private static final GoogleIAP ourInstance = new GoogleIAP();
    private BillingClient billingClient;
    /**
     * Stored by init and cast to Activity when the billing flow launches, so init must be given an
     * Activity before purchases can start.
     */
    private Context mContext;
    /**
     * Holds ProductDetails for the in-app product. The query callback replaces the whole list, and
     * once the list is non-empty the query is not sent again.
     */
    private List productDetailsList = new ArrayList<>();
    /**
     * Holds ProductDetails for the subscriptions. It is replaced the same way and also gates
     * launchPurchaseFlow.
     */
    private List subDetailsList = new ArrayList<>();
    private OnPurchaseListener onPurchaseListener;

    public static GoogleIAP shared() {
        return ourInstance;
    }

    /**
     * True once init has built a client. It stays false when init returns early on the device
     * check.
     */
    public boolean isInit() {
        return billingClient != null;
    }

    public void init(Context context) {
        // When this check holds, no client is built and billingClient stays null.
        // establishConnection and launchPurchaseFlow call billingClient directly, so callers
        // should check isInit first.
        if (VisualizerApp.isIFPDeviceFeature() && !VisualizerApp.isChromeBookDevice()) return;

        mContext = context;
        // A second init ends the old connection, so two clients never deliver purchase updates at
        // the same time.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        // Pending purchases are enabled for prepaid plans and one-time products. They are not
        // counted until they reach PURCHASED state, because verifySubPurchase and hasPurchased
        // only accept that state.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enablePrepaidPlans()
                                .enableOneTimeProducts().build())
                .setListener(updatedListener).build();
        establishConnection();
    }

    /**
     * Receives the results of purchase flows. On OK with a non-null list, each purchase goes to
     * verifySubPurchase; cancelled or failed results are only logged.
     */
    private final PurchasesUpdatedListener updatedListener = (billingResult, purchases) -> {
        Log.d(TAG, "onPurchasesUpdated :" + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                Log.d(TAG, "purchase : " + purchase.toString());
                verifySubPurchase(purchase);
            }
        }
    };

    /**
     * Acknowledges a completed purchase and returns early for any other state. A successful
     * acknowledge posts true to the subscription live value, for one-time products as well, and
     * notifies the listener with OK. postValue can be called from any thread. A failed acknowledge
     * changes nothing.
     */
    private void verifySubPurchase(Purchase purchases) {
        if (purchases.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        VisualizerApp.getLiveIsSubscription().postValue(true);

                        if (onPurchaseListener != null)
                            onPurchaseListener.onPurchased(true,
                                    BillingClient.BillingResponseCode.OK);
                    }
                });
    }

    /**
     * Starts the connection asynchronously. On OK setup it requests both detail lists and then
     * checks purchases; the replies can arrive in any order. A disconnect is only logged, so the
     * next connection attempt comes from a later call that finds the client not ready.
     */
    public void establishConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished : " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.OK) {
                    querySubscriptions();
                    queryProducts();
                    checkPurchase();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Requests the monthly and yearly subscription details in one call. It does nothing when
     * details are already cached, and the callback stores whatever list the result returns.
     */
    private void querySubscriptions() {
        if (subDetailsList.size() > 0) return;
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("solvevex.visualizer.subscription.month")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("solvevex.visualizer.subscription.year")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, queryResult) -> {
                    for (ProductDetails productDetails :
                            queryResult.getProductDetailsList()) {
                        Log.d(TAG, "subDetails :" + productDetails.toString() + "\n");
                    }
                    subDetailsList = queryResult.getProductDetailsList();
                });
    }

    /**
     * Same pattern as querySubscriptions, but for the single INAPP product, which fills
     * productDetailsList.
     */
    private void queryProducts() {
        if (productDetailsList.size() > 0) return;
        // inapp
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("com.solvevex.visualizer.product.permanent")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, queryResult) -> {
                    for (ProductDetails productDetails :
                            queryResult.getProductDetailsList()) {
                        Log.d(TAG, "prodDetails :" + productDetails.toString() + "\n");
                    }
                    productDetailsList = queryResult.getProductDetailsList();

                });
    }

    /**
     * Opens the Play purchase screen for the chosen item. If the client is not ready, or the
     * subscription details have not loaded, it starts that step and returns without buying. The
     * caller has to call again once that step finishes.
     */
    public void launchPurchaseFlow(ITEM item, Context context) {
        if (!billingClient.isReady()) {
            establishConnection();
            return;
        }
        // This check also applies to OTS. For example, OTS with the product loaded but no
        // subscription details sends a subscription query and returns.
        if (subDetailsList.size() == 0) {
            querySubscriptions();
            return;
        }

        // Searches the cached list that matches the item for its product id. If the id has not
        // been returned, productDetails stays null and the method returns without a message.
        ProductDetails productDetails = null;
        if (item.equals(ITEM.Monthly)) {
            for (ProductDetails details : (List<ProductDetails>) subDetailsList) {
                if (details.getProductId().equals("solvevex.visualizer.subscription.month"))
                    productDetails = details;
            }
        } else if (item.equals(ITEM.Yearly)) {
            for (ProductDetails details : (List<ProductDetails>) subDetailsList) {
                if (details.getProductId().equals("solvevex.visualizer.subscription.year"))
                    productDetails = details;
            }
        } else if (item.equals(ITEM.OTS)) {
            for (ProductDetails details : (List<ProductDetails>) productDetailsList) {
                if (details.getProductId().equals("com.solvevex.visualizer.product.permanent"))
                    productDetails = details;
            }
        }

        if (productDetails == null) return;

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
        BillingFlowParams.ProductDetailsParams pdp = null;
        // A one-time product needs only its details. A subscription also needs an offer token, and
        // the first offer in the list is used.
        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            pdp = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
        } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            pdp = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(productDetails.getSubscriptionOfferDetails()
                            .get(0).getOfferToken())
                    .build();
        }
        if (pdp == null) return;
        productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(pdp);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launches with the Activity stored by init. The purchase outcome is delivered to
        // updatedListener rather than read from the returned result.
        BillingResult billingResult = billingClient.launchBillingFlow(
                (Activity) mContext,
                billingFlowParams);
    }

    /**
     * Refreshes both ownership flags, the one-time product first and then the subscription, as two
     * independent queries.
     */
    public void checkPurchase() {
        checkProductPurchase();
        checkSubscription();
    }

    /**
     * Skips the query once the product flag is true, so this path can set ownership but never
     * clear it. If the client is not ready, it starts a connection and returns; a successful setup
     * calls checkPurchase again. When any INAPP purchase is PURCHASED, it posts true and tells the
     * listener isSub is true; otherwise nothing is posted.
     */
    public void checkProductPurchase() {
        if (Boolean.TRUE.equals(VisualizerApp.getLiveIsProductPurchase().getValue())) return;

        if (billingClient == null || !billingClient.isReady()) {
            establishConnection();
            return;
        }
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() ==
                            BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "product size  : " + list.size());
                        if (hasPurchased(list)) {
                            VisualizerApp.getLiveIsProductPurchase()
                                    .postValue(true);
                            if (onPurchaseListener != null)
                                onPurchaseListener.onPurchased(true,
                                        billingResult.getResponseCode());
                        }
                    }
                });
    }

    /**
     * Unlike the product check, every OK reply posts the result either way, so a lapsed
     * subscription sets the flag to false. The listener is notified with that same value.
     */
    public void checkSubscription() {
        if (Boolean.TRUE.equals(VisualizerApp.getLiveIsSubscription().getValue())) return;

        if (billingClient == null || !billingClient.isReady()) {
            establishConnection();
            return;
        }
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() ==
                            BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "subscription size  : " + list.size());
                        boolean isSubscribe = hasPurchased(list);
                        VisualizerApp.getLiveIsSubscription()
                                .postValue(isSubscribe);
                        if (onPurchaseListener != null)
                            onPurchaseListener.onPurchased(isSubscribe,
                                    billingResult.getResponseCode());
                    }
                });
    }

    /**
     * Returns true if any entry is in PURCHASED state. Pending entries are ignored, and an empty
     * list gives false.
     */
    private static boolean hasPurchased(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) return true;
        }
        return false;
    }

    /**
     * isSub carries the ownership result and responseCode the billing response, which is OK at
     * every call site in this class.
     */
    public interface OnPurchaseListener {
        void onPurchased(boolean isSub, int responseCode);
    }

    /**
     * Returns the cached list itself, which stays empty until the subscription query replies.
     */
    public List<ProductDetails> getSubDetailsList() {
        return subDetailsList;
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnPurchaseListener(OnPurchaseListener o) {
        onPurchaseListener = o;
    }
}
