/*
 * Passes each received broadcast on to whichever billing helper singletons hasInstance reports as
 * existing.
 */
package com.welrovik.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BillingHelper.hasInstance()) {
            // Each call is wrapped on its own, so an exception from the first helper does not stop
            // the second.
            try {
                BillingHelper.getInstance(null, null).receivedBroadcast();
            } catch (Throwable e) { }
        }
        if (BillingHelperV2.hasInstance()) {
            try {
                BillingHelperV2.getInstance(null, null).receivedBroadcast();
            } catch (Throwable e) { }
        }
    }
}
