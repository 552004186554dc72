package com.nortafen.m2m.internal;

/**
 * Resources the SDK's notifications use, set by M2MBeaconMonitor.startM2MService.
 */
public final class UiUtil {
	/** Raw sound of the SDK's notifications. */
	public static int soundResId;

	private UiUtil() {}
}
