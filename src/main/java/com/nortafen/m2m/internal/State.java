package com.nortafen.m2m.internal;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.data.M2MSvcConfig;

import java.util.HashMap;

/**
 * The SDK's run-time state: context, push token, engagement readiness, the held interstitial,
 * the latest location fix and the publisher user's keywords.
 */
public final class State {
	private static final State instance = new State();

	private Context context;
	private Boolean readyForEngagement;
	private DisplayInterstitialActionHandler interstitialActionHandler;
	private Location latestLocation;
	private HashMap<String, String> m2mKeywords = new HashMap<String, String>();

	private State() {}

	public static State singleton() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The push token is kept in preferences, so the next publisher init carries it. */
	public void setPushToken(Context ctx, String pushToken) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("m2m_push_token", pushToken).commit();
	}

	public String getPushToken(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString("m2m_push_token", null);
	}

	/** Until set, ready unless the config asks to wait. */
	public boolean isReadyForEngagement() {
		return readyForEngagement != null ? readyForEngagement : !M2MSvcConfig.instance(context).isWaitForReady();
	}

	public void setReadyForEngagement(boolean readyForEngagement) {
		this.readyForEngagement = readyForEngagement;
	}

	public DisplayInterstitialActionHandler getInterstitialActionHandler() {
		return interstitialActionHandler;
	}

	public void setInterstitialActionHandler(DisplayInterstitialActionHandler handler) {
		this.interstitialActionHandler = handler;
	}

	public Location getLatestLocation() {
		return latestLocation;
	}

	public void setLatestLocation(Location location) {
		this.latestLocation = location;
	}

	public HashMap<String, String> getM2mKeywords() {
		return m2mKeywords;
	}

	public void setM2mKeywords(HashMap<String, String> keywords) {
		this.m2mKeywords = keywords;
	}
}
