package com.welrovik.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.Purchase;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Reads and makes the account's in-app purchases through the store's billing service. One instance
 * per process; IabReceiver reaches it when the store reports a change.
 */
public class BillingHelperV2 {

    public interface PurchasesListener {
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private static BillingHelperV2 instance;
    private Context context;
    private PurchasesListener listener;

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * A non-null listener replaces the one held.
     */
    public static synchronized BillingHelperV2 getInstance(Context context, PurchasesListener listener) {
        if (instance == null) {
            instance = new BillingHelperV2();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        if (listener != null) {
            instance.listener = listener;
        }
        return instance;
    }

    /**
     * The account's purchases, read when subscribed; an error when the store cannot answer.
     */
    public Single<List<Purchase>> getAllPurchases() {
        return Single.fromCallable(() -> InAppBillingService.getInstance(context).getPurchases());
    }

    /**
     * Buys sku on an io thread and answers on the main thread; an error when the store does not sell.
     */
    public Single<Purchase> purchase(Activity activity, String sku) {
        return Single.fromCallable(() -> InAppBillingService.getInstance(activity).buy(sku))
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The store reported a change: reads the purchases again and hands them to the listener.
     */
    public void receivedBroadcast() {
        getAllPurchases().subscribeOn(Schedulers.io())
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribe(purchases -> {
                             if (listener != null) {
                                 listener.onPurchasesUpdated(purchases);
                             }
                         }, e -> Log.d("logd", "receivedBroadcast: " + e));
    }
}
