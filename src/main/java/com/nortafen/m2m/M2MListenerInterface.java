package com.nortafen.m2m;

import org.json.JSONObject;

/**
 * Receives the SDK's errors, each as M2MError JSON (code, message).
 */
public interface M2MListenerInterface {
	void onError(JSONObject error);
}
