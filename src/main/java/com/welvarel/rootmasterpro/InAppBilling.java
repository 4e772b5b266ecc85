/*
 * Wraps a Play Billing BillingClient for one Activity. It connects, loads product details for a
 * fixed list of in-app SKUs, and reports owned purchases to the InAppBillingInterface callback.
 * Purchases from a finished billing flow and those found by the startup query both go to
 * onPurchaseHistoryRestored. startConnection must run, and its detail query must answer, before
 * launchBillingFlow can find a product.
 */
package com.welvarel.rootmasterpro;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class InAppBilling {

    private BillingClient billingClient;
    private List<SkuDetails> skuDetailsList;
    private Activity context;
    private InAppBillingInterface inAppBillingInterface;

    /**
     * Receives the outcome of launchBillingFlow. Non-OK results and a null list are dropped
     * without notifying the callback.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases!=null){

                if(inAppBillingInterface!=null){
                    inAppBillingInterface.onPurchaseHistoryRestored(purchases);
                }
            }
        }
    };

    public InAppBilling(Activity context, InAppBillingInterface inAppBillingInterface){
        this.context = context;
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        this.inAppBillingInterface = inAppBillingInterface;
        skuDetailsList = new ArrayList<>();
    }

    public void startConnection(){
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // This fires on every setup result, failures included, so onBillingInitialized
                // alone does not mean billing is usable; isInitialized checks readiness.
                if(inAppBillingInterface!=null){
                    inAppBillingInterface.onBillingInitialized();
                }

                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    queryInventory();
                    queryPurchasesAsyncInApp();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w("BillingService", "Disconnected");
            }
        });
    }

    private void queryInventory(){

        // Only these five ids are queried, so launchBillingFlow can succeed only for one of them.
        List<String> skuList = new ArrayList<>();
        skuList.add("com.welvarel.rootmasterpro.removeads");
        skuList.add("com.welvarel.rootmasterpro.speed");
        skuList.add("com.welvarel.rootmasterpro.battery");
        skuList.add("com.welvarel.rootmasterpro.stability");
        skuList.add("pro");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    if(list!=null){
                        // Results are appended, so connecting twice stores each product twice;
                        // findSku returns the first match.
                        skuDetailsList.addAll(list);
                    }
                }
            }
        });
    }

    public void queryPurchasesAsyncInApp(){
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK && list!=null){
                    if(inAppBillingInterface!=null){
                        inAppBillingInterface.onPurchaseHistoryRestored(list);
                    }
                }
            }
        });
    }

    public boolean isInitialized(){
        return billingClient!=null && billingClient.isReady();
    }

    /**
     * If the details have not arrived yet, or the store returned nothing for this id, the user
     * sees a toast instead of the purchase screen.
     */
    public void launchBillingFlow(String sku){
        SkuDetails skuDetails = findSku(sku);
        if(skuDetails == null){
            Toast.makeText(context, "Feature not found, Try again later...", Toast.LENGTH_SHORT).show();
        }
        else{
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            billingClient.launchBillingFlow(context, billingFlowParams).getResponseCode();
        }
    }

    /**
     * Linear search that matches the product id ignoring case. It returns null when nothing
     * matches, including before any details arrive.
     */
    private SkuDetails findSku(String sku){
        for(SkuDetails iter : skuDetailsList)
        {
            if(iter.getSku().equalsIgnoreCase(sku))
                return iter;
        }
        return null;
    }

    public void destroy(){
        if(billingClient!=null)billingClient.endConnection();
    }

    /**
     * Implemented by the owner to receive purchase lists and the end of connection setup.
     */
    public interface InAppBillingInterface{

        void onPurchaseHistoryRestored(List<Purchase> purchaseHistoryRecordList);

        void onBillingInitialized();
    }
}
