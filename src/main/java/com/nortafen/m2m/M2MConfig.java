package com.nortafen.m2m;

/**
 * The SDK's persisted settings, as getConfig() gives them.
 */
public interface M2MConfig {
	String getApplicationUuid();
	String getPublisherUserId();
	int getNotificationDrawableId();
	boolean isOptInForPush();
	boolean isOptInForGeofencing();
	boolean isWaitForReady();
	boolean isStopped();
}
