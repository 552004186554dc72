/*
 * Builds a non-cancelable alert dialog that shows a consent message, optionally followed by links
 * to terms and privacy pages. The setters store the message and ready-made anchor tags. build()
 * turns them into HTML through buildMessageHtml, shows it in a TextView with clickable links, and
 * wires the single button to the acceptance listener. Call the setters before build, because the
 * HTML is assembled only at that point.
 */
package com.obdenor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.net.URL;

public class ServiceAgreementDialogBuilder {

    private static final String DEFAULT_TOS = "This app accesses anonymous device information to help provide more personalized advertisements.";

    private String message = DEFAULT_TOS;
    private String privacyPolicyLink = null;
    private String termsOfServiceLink = null;
    private ServiceAgreementAcceptanceListener acceptanceListener = null;

    /**
     * @return a new AlertDialog instance
     */
    public Dialog build(final @NonNull Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Padding is one twentieth of the screen width. A 1080 px wide screen gives 54 px on the
        // left, top and right; the bottom is fixed at 5.
        int padding = metrics.widthPixels / 20;

        TextView messageView = new TextView(activity);
        messageView.setText(Html.fromHtml(buildMessageHtml()));
        // Without LinkMovementMethod the anchors are drawn but tapping them does nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setPadding(padding, padding, padding, 5);

        // Back presses and outside touches cannot dismiss the dialog, so the button is the only
        // way to close it.
        return new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setView(messageView)
                .setPositiveButton("OKAY, GOT IT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is optional; with none set, the button only closes the
                        // dialog.
                        if (acceptanceListener != null) {
                            acceptanceListener.onAcceptanceClick();
                        }
                    }
                })
                .create();
    }

    ServiceAgreementDialogBuilder setMessage(@NonNull String message) {
        this.message = message;
        return this;
    }

    public ServiceAgreementDialogBuilder setPrivacyPolicyUrl(@NonNull URL privacyPolicyUrl) {
        // The link is stored as a finished anchor tag, so buildMessageHtml only concatenates.
        this.privacyPolicyLink = "<a href=\"" + privacyPolicyUrl.toString() + "\">Privacy Policy</a>";
        return this;
    }

    ServiceAgreementDialogBuilder setTermsOfServiceUrl(@NonNull URL termsOfServiceUrl) {
        this.termsOfServiceLink = "<a href=\"" + termsOfServiceUrl.toString() + "\">Terms of Service</a>";
        return this;
    }

    public ServiceAgreementDialogBuilder setAcceptanceListener(@NonNull ServiceAgreementAcceptanceListener listener) {
        this.acceptanceListener = listener;
        return this;
    }

    private String buildMessageHtml() {
        StringBuilder sb = new StringBuilder();

        sb.append(this.message);
        // With both links the text ends "agree to our Terms of Service and Privacy Policy."; with
        // only privacy it ends "agree to our Privacy Policy."; with neither, no sentence is added.
        if (this.privacyPolicyLink != null || this.termsOfServiceLink != null) {
            sb.append("<br/><br/>By continuing to use this app, you acknowledge that you have read and agree to our ");
            if (this.termsOfServiceLink != null) {
                sb.append(this.termsOfServiceLink);
                if (this.privacyPolicyLink != null) {
                    sb.append(" and " + this.privacyPolicyLink);
                }
            } else {
                sb.append(this.privacyPolicyLink);
            }
            sb.append(".");
        }

        return sb.toString();
    }
}
