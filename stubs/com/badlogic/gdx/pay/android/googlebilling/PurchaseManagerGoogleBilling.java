// Stand-in for gdx-pay's Google Play Billing store (com.badlogicgames.gdxpay:
// gdx-pay-android-googlebilling, not usable here: an AAR on Play Billing, which needs the Play
// Store). It implements the real gdx-pay-client PurchaseManager and answers unpaid, as a store
// with nothing bought: install succeeds, no product information (Information.UNAVAILABLE), every
// purchase ends as canceled, a restore finds no transaction. No payment is ever taken or granted.
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public class PurchaseManagerGoogleBilling implements PurchaseManager {
    private PurchaseObserver observer;
    private PurchaseManagerConfig config;
    private boolean installed;

    public PurchaseManagerGoogleBilling(Activity activity) {
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        this.installed = true;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return installed;
    }

    @Override
    public void dispose() {
        observer = null;
        config = null;
        installed = false;
    }

    @Override
    public void purchase(String identifier) {
        if (observer == null) return;
        if (!installed) {
            observer.handlePurchaseError(new GdxPayException("Purchase manager is not installed."));
            return;
        }
        observer.handlePurchaseCanceled();
    }

    @Override
    public void purchaseRestore() {
        if (observer == null) return;
        if (!installed) {
            observer.handleRestoreError(new GdxPayException("Purchase manager is not installed."));
            return;
        }
        observer.handleRestore(new Transaction[0]);
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }
}
