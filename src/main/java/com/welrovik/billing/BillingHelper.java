/*
 * Keeps one process-wide instance with an application context and one purchases listener.
 * getInstance creates it on first call and updates both. receivedBroadcast reads the account's
 * purchases through InAppBillingService on an io thread and hands them to the current listener on
 * the main thread.
 */
package com.welrovik.billing;

import android.content.Context;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.Purchase;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The first billing helper, kept for apps that still create it: reads the account's purchases
 * again when the store reports a change.
 */
public class BillingHelper {

    public interface OnPurchasesReadListener {
        void onPurchasesRead(List<Purchase> purchases);
    }

    private static BillingHelper instance;
    private Context context;
    private OnPurchasesReadListener listener;

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * A non-null listener replaces the one held.
     */
    public static synchronized BillingHelper getInstance(Context context, OnPurchasesReadListener listener) {
        if (instance == null) {
            instance = new BillingHelper();
        }
        // A null context or listener leaves the held one as it is, and a later caller's listener
        // replaces an earlier one.
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        if (listener != null) {
            instance.listener = listener;
        }
        return instance;
    }

    public void receivedBroadcast() {
        Single.fromCallable(() -> InAppBillingService.getInstance(context).getPurchases())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(purchases -> {
                  // A failed read is only logged and the listener hears nothing; with no listener
                  // set, the result is dropped.
                  if (listener != null) {
                      listener.onPurchasesRead(purchases);
                  }
              }, e -> Log.d("logd", "receivedBroadcast: " + e));
    }
}
