package com.nortafen.m2m;

import org.json.JSONObject;

/**
 * Callback of a request to the M2M server: its answer on success, M2MError JSON on failure.
 */
public interface M2MListener extends M2MListenerInterface {
	void onSuccess(JSONObject response);
}
