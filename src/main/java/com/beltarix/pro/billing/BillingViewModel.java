package com.beltarix.pro.billing;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.beltarix.pro.billing.localdb.AugmentedSkuDetails;
import com.beltarix.pro.billing.localdb.GoldStatus;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The subscriptions screen's link to Play Billing: the offers of the premium subscription, the
 * user's premium status and the purchase flow. The status stays unknown (null) until the store
 * reports a purchase update.
 */
public class BillingViewModel extends AndroidViewModel
        implements PurchasesUpdatedListener, BillingClientStateListener {

    private static final String PREMIUM_SUBSCRIPTION_SKU = "premium_subscription";

    private final MutableLiveData<GoldStatus> goldStatusLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<AugmentedSkuDetails>> subsSkuDetailsListLiveData =
            new MutableLiveData<>();
    private final BillingClient billingClient;

    public BillingViewModel(@NonNull Application application) {
        super(application);
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(this);
    }

    public LiveData<GoldStatus> getGoldStatusLiveData() {
        return goldStatusLiveData;
    }

    public LiveData<List<AugmentedSkuDetails>> getSubsSkuDetailsListLiveData() {
        return subsSkuDetailsListLiveData;
    }

    public void makePurchase(Activity activity, AugmentedSkuDetails augmentedSkuDetails) {
        try {
            SkuDetails skuDetails = new SkuDetails(augmentedSkuDetails.getOriginalJson());
            billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(PREMIUM_SUBSCRIPTION_SKU))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                return;
            }
            List<AugmentedSkuDetails> offers = new ArrayList<>();
            for (SkuDetails skuDetails : skuDetailsList) {
                offers.add(new AugmentedSkuDetails(skuDetails.getOriginalJson()));
            }
            subsSkuDetailsListLiveData.setValue(offers);
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Only a successful update that carries a purchase makes the user premium.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Object> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && !purchases.isEmpty()) {
            goldStatusLiveData.setValue(new GoldStatus(true));
        }
    }
}
