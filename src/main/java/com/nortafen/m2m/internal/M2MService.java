package com.nortafen.m2m.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's background service: runs from startM2MService until the init after stopService stops it.
 */
public class M2MService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
