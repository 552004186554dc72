package com.nortafen.m2m.internal;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Keeps the list of server hosts to choose from in the default preferences, as a JSON array.
 */
public final class IoUtil {
	private static final String KEY = "m2m_urls";

	private IoUtil() {}

	public static ArrayList<String> loadUrlArray(Context context) {
		ArrayList<String> urls = new ArrayList<String>();
		try {
			JSONArray a = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, "[]"));
			for (int i = 0; i < a.length(); i++) {
				urls.add(a.getString(i));
			}
		} catch (JSONException e) {
			urls.clear();
		}
		return urls;
	}

	public static void saveUrlArray(Context context, ArrayList<String> urls) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, new JSONArray(urls).toString()).commit();
	}
}
