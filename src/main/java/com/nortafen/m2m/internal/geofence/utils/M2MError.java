package com.nortafen.m2m.internal.geofence.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error the SDK reports to its listeners, as JSON {"code", "message"}.
 */
public class M2MError {
	private final int code;
	private final String message;

	public M2MError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public JSONObject toJson() {
		try {
			return new JSONObject().put("code", code).put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
