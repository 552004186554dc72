package com.nortafen.m2m.internal.geofence.locations;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.log.Log;

/**
 * Takes one location fix from the platform into State, then stops.
 */
public class LocationFixService extends Service implements LocationListener {
	private static final String TAG = "inmarket.LocationFix";

	public static void startService(Context context) {
		context.startService(new Intent(context, LocationFixService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			((LocationManager) getSystemService(LOCATION_SERVICE)).requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			Log.e(TAG, "No location fix", e);
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		State.singleton().setLatestLocation(location);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
