// Stands in for the app store's in-app billing service (Google Play, not on this machine): the
// account owns nothing and the store sells nothing, unless a test's own call says otherwise.
package com.android.vending.billing;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InAppBillingService {
    private static InAppBillingService instance;
    private final Context app;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean selling;
    private boolean failing;

    private InAppBillingService(Context app) {
        this.app = app;
    }

    /**
     * The store as seen from this application (a new application process gets a new one).
     */
    public static synchronized InAppBillingService getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new InAppBillingService(app);
        }
        return instance;
    }

    public synchronized List<Purchase> getPurchases() throws IOException {
        if (failing) {
            throw new IOException("Billing service unavailable");
        }
        return new ArrayList<>(owned);
    }

    public synchronized Purchase buy(String sku) throws IOException {
        if (failing || !selling) {
            throw new IOException("Purchase of " + sku + " was not completed");
        }
        Purchase purchase = new Purchase(sku);
        owned.add(purchase);
        return purchase;
    }

    /** Test call: the account owns sku. */
    public synchronized void addOwned(String sku) {
        owned.add(new Purchase(sku));
    }

    /** Test call: the store completes purchases. */
    public synchronized void setSelling(boolean selling) {
        this.selling = selling;
    }

    /** Test call: the store answers every request with an error. */
    public synchronized void setFailing(boolean failing) {
        this.failing = failing;
    }
}
