package com.nortafen.m2m.internal.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortafen.m2m.M2MConfig;

/**
 * The SDK's settings, read from and committed to the "m2m_config" preferences.
 */
public class M2MSvcConfig implements M2MConfig {
	private static final String PREFS = "m2m_config";

	private String applicationUuid;
	private String publisherUserId;
	private int notificationDrawableId;
	private boolean optInForPush;
	private boolean optInForGeofencing;
	private boolean waitForReady;
	private boolean stopped;
	private boolean didEverStart;

	public static M2MSvcConfig instance(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		M2MSvcConfig c = new M2MSvcConfig();
		c.applicationUuid = p.getString("applicationUuid", null);
		c.publisherUserId = p.getString("publisherUserId", null);
		c.notificationDrawableId = p.getInt("notificationDrawableId", 0);
		c.optInForPush = p.getBoolean("optInForPush", false);
		c.optInForGeofencing = p.getBoolean("optInForGeofencing", false);
		c.waitForReady = p.getBoolean("waitForReady", false);
		c.stopped = p.getBoolean("stopped", false);
		c.didEverStart = p.getBoolean("didEverStart", false);
		return c;
	}

	public void commit(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("applicationUuid", applicationUuid)
				.putString("publisherUserId", publisherUserId)
				.putInt("notificationDrawableId", notificationDrawableId)
				.putBoolean("optInForPush", optInForPush)
				.putBoolean("optInForGeofencing", optInForGeofencing)
				.putBoolean("waitForReady", waitForReady)
				.putBoolean("stopped", stopped)
				.putBoolean("didEverStart", didEverStart)
				.commit();
	}

	public String getApplicationUuid() { return applicationUuid; }
	public void setApplicationUuid(String applicationUuid) { this.applicationUuid = applicationUuid; }
	public String getPublisherUserId() { return publisherUserId; }
	public void setPublisherUserId(String publisherUserId) { this.publisherUserId = publisherUserId; }
	public int getNotificationDrawableId() { return notificationDrawableId; }
	public void setNotificationDrawableId(int notificationDrawableId) { this.notificationDrawableId = notificationDrawableId; }
	public boolean isOptInForPush() { return optInForPush; }
	public void setOptInForPush(boolean optInForPush) { this.optInForPush = optInForPush; }
	public boolean isOptInForGeofencing() { return optInForGeofencing; }
	public void setOptInForGeofencing(boolean optInForGeofencing) { this.optInForGeofencing = optInForGeofencing; }
	public boolean isWaitForReady() { return waitForReady; }
	public void setWaitForReady(boolean waitForReady) { this.waitForReady = waitForReady; }
	public boolean isStopped() { return stopped; }
	public void setStopped(boolean stopped) { this.stopped = stopped; }
	public void setDidEverStart(boolean didEverStart) { this.didEverStart = didEverStart; }
}
