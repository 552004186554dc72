/*
 * Sets up the app's screens. onCreate sets the subclass's layout first, then registers a purchases
 * listener with the BillingHelperV2 singleton. It then shows the terms dialog when the subclass
 * asks and the user has not accepted yet, and starts the subclass's background service if one is
 * named. The pro flag lives in ProModel: isProApp reads it and setIsProBought writes it, both from
 * store broadcasts and from showBuyDialog, and subclasses override setIsProBought to refresh their
 * views. Messages go out as snackbars on the subclass's root view.
 */
package com.welrovik.instagrids.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.Purchase;
import com.obdenor.sdk.ServiceAgreementDialogBuilder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welrovik.billing.BillingHelperV2;
import com.welrovik.instagrids.R;
import com.welrovik.instagrids.models.ProModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Base of the app's screens: content view, permissions, billing, the terms dialog, messages and
 * the pro purchase dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected static final String TAG = "logd";
    private static final String PRO_SKU = "ig.free.unlock";
    private static final String PREF_TERMS_ACCEPTED = "terms.accepted";

    protected RxPermissions rxPermissions;
    protected BillingHelperV2 billingHelperV2;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so subclasses can find their views as soon as super.onCreate returns.
        setContentView(getActivityId());
        rxPermissions = new RxPermissions(this);
        // Purchases reported by the store later (IabReceiver) unlock pro here.
        billingHelperV2 = BillingHelperV2.getInstance(this, purchases -> {
            for (Purchase p : purchases) {
                // Any purchase of the pro sku, compared without case, unlocks pro; other skus
                // change nothing, and this listener never sets the flag back to false.
                if (PRO_SKU.equalsIgnoreCase(p.getSku())) {
                    setIsProBought(true);
                }
            }
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Shown on every start until the user accepts it once.
        if (showTermOfServiceDialog() && !preferences.getBoolean(PREF_TERMS_ACCEPTED, false)) {
            try {
                // The privacy policy string resource is a format whose placeholder takes the
                // URL-encoded app name; a malformed result is only logged, and the dialog is
                // skipped for this start.
                URL privacy = new URL(String.format(getString(R.string.url_privacy_policy), URLEncoder.encode(getString(R.string.app_name))));
                new ServiceAgreementDialogBuilder()
                        .setPrivacyPolicyUrl(privacy)
                        .setAcceptanceListener(() -> preferences.edit().putBoolean(PREF_TERMS_ACCEPTED, true).apply())
                        .build(this)
                        .show();
            } catch (MalformedURLException e) {
                Log.e(TAG, "onCreate: privacy policy url", e);
            }
        }

        Intent serviceIntent = getBackgroundServiceIntent(this);
        // Subclasses return null when they need no service.
        if (serviceIntent != null) {
            startService(serviceIntent);
        }
    }

    protected abstract int getActivityId();

    protected abstract View getRootView();

    protected abstract Intent getBackgroundServiceIntent(Activity activity);

    /**
     * Off unless a subclass overrides it to return true.
     */
    protected boolean showTermOfServiceDialog() {
        return false;
    }

    public boolean isProApp() {
        // Reads the database on each call, so it follows any setProBought made elsewhere.
        return ProModel.isProBought();
    }

    public void setIsProBought(boolean isProBought) {
        ProModel.setProBought(isProBought);
    }

    public void showMessage(String message) {
        // getRootView must return a view of the shown layout, since Snackbar.make walks up from it
        // to find a parent.
        Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).show();
    }

    public void showMessageWithAction(String message, String action, View.OnClickListener listener) {
        Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).setAction(action, listener).show();
    }

    /**
     * One progress dialog per activity, built on first use and reused.
     */
    public Dialog getProgressDialog() {
        if (progressDialog == null) {
            // Not cancelable, so only a dismiss from code closes it.
            progressDialog = new MaterialDialog.Builder(this)
                    .content("Please wait...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }
        return progressDialog;
    }

    public boolean hasInternetConnection() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * This app's page in the system settings, where the user can grant permissions.
     */
    public Intent getPermissionsIntent() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
    }

    /**
     * Offers the pro version; buying it unlocks pro, a failed purchase only tells the user.
     */
    public void showBuyDialog(int which) {
        // The purchase runs through BillingHelperV2 on an io thread. Success unlocks pro and tells
        // the user, while any error only shows a message.
        new MaterialDialog.Builder(this)
                .title("Upgrade to PRO")
                .content("Remove ads and the watermark from your grids.")
                .positiveText("Buy")
                .negativeText("Cancel")
                .onPositive((dialog, action) -> billingHelperV2.purchase(this, PRO_SKU)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(purchase -> {
                            setIsProBought(true);
                            showMessage("PRO version unlocked");
                        }, t -> showMessage("The purchase did not go through")))
                .show();
    }
}
