package com.nortafen.m2m.internal.actions;

import android.content.Intent;

import com.nortafen.m2m.internal.M2MWebViewActivity;

import org.json.JSONObject;

/**
 * Shows a pushed interstitial: its config holds the page "url" and the "impression_id".
 */
public class DisplayInterstitialActionHandler implements Runnable {
	private final JSONObject config;
	private ActionHandlerContext context;

	public DisplayInterstitialActionHandler(JSONObject config) {
		this.config = config;
	}

	public DisplayInterstitialActionHandler setContext(ActionHandlerContext context) {
		this.context = context;
		return this;
	}

	public JSONObject getConfig() {
		return config;
	}

	@Override
	public void run() {
		Intent i = new Intent(context.androidContext(), M2MWebViewActivity.class);
		i.putExtra(M2MWebViewActivity.EXTRA_URL, config.optString("url"));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.androidContext().startActivity(i);
	}
}
