package com.nortafen.m2m.internal.geofence;

import android.content.Context;
import android.widget.Toast;

public final class Util {
	private Util() {}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
