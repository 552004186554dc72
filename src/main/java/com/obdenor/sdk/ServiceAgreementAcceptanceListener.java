package com.obdenor.sdk;

/**
 * Called when the user accepts the service agreement dialog.
 */
public interface ServiceAgreementAcceptanceListener {

    void onAcceptanceClick();
}
