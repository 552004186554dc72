package com.nortafen.m2m.internal.network;

import android.location.Location;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.log.Log;

import org.json.JSONObject;

/**
 * Tells the server that the client showed an interstitial: its impression id and where the client is.
 */
public class ClientReadyNetTask implements Runnable {
	public Location location;
	public String impressionId;

	@Override
	public void run() {
		try {
			JSONObject body = new JSONObject().put("impression_id", impressionId);
			if (location != null) {
				body.put("latitude", location.getLatitude()).put("longitude", location.getLongitude());
			}
			M2MServiceUtil.send(State.singleton().getContext(), "/client-ready", body);
		} catch (Exception e) {
			Log.e("inmarket.ClientReady", "Client ready not sent", e);
		}
	}
}
