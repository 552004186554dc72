package com.nortafen.m2m.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.nortafen.m2m.M2MListener;
import com.nortafen.m2m.M2MListenerInterface;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.utils.M2MError;
import com.nortafen.m2m.internal.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The SDK's work behind M2MBeaconMonitor: requests to the M2M server (JSON POSTed to the "host"
 * setting), the SDK's service and its pushes.
 */
public final class M2MServiceUtil {
	private static final String TAG = "inmarket.M2MServiceUtil";
	private static final String CHANNEL = "m2m";
	private static WeakReference<M2MListenerInterface> adStatusListener;
	/** Server and uuid of the last init; an unforced initialise does not repeat it. */
	private static String initialisedFor;

	private M2MServiceUtil() {}

	public static void setAdStatusListener(WeakReference<M2MListenerInterface> listener) {
		adStatusListener = listener;
	}

	public static WeakReference<M2MListenerInterface> getAdStatusListener() {
		return adStatusListener;
	}

	public static void initialise(Context context, boolean force) {
		String key = baseUrl(context) + " " + M2MSvcConfig.instance(context).getApplicationUuid();
		if (force || !key.equals(initialisedFor)) {
			initialisedFor = key;
			doInit(context);
		}
	}

	public static void startM2MService(Context context, M2MListenerInterface listener) {
		if (context.startService(new Intent(context, M2MService.class)) == null && listener != null) {
			listener.onError(new M2MError(-12, "M2MService not declared").toJson());
		}
	}

	/** Sends the publisher init, or, when the SDK is stopped, stops its service. */
	public static void doInit(Context context) {
		M2MSvcConfig cfg = M2MSvcConfig.instance(context);
		if (cfg.isStopped()) {
			context.stopService(new Intent(context, M2MService.class));
			return;
		}
		JSONObject body = new JSONObject();
		try {
			body.put("uuid", cfg.getApplicationUuid())
					.put("publisher_user_id", cfg.getPublisherUserId())
					.put("opt_in_push", cfg.isOptInForPush())
					.put("opt_in_geofencing", cfg.isOptInForGeofencing())
					.put("wait_for_ready", cfg.isWaitForReady())
					.put("push_token", State.singleton().getPushToken(context))
					.put("keywords", new JSONObject(State.singleton().getM2mKeywords()));
		} catch (JSONException e) {
			Log.e(TAG, "Publisher init not built", e);
			return;
		}
		M2MListenerInterface listener = adStatusListener == null ? null : adStatusListener.get();
		// Only the init's errors reach the listener.
		call(context, "/publisher/init", body, listener == null ? null : listener::onError);
	}

	public static void getAvailableCheckinLocations(M2MListener callback) {
		Context c = State.singleton().getContext();
		call(c, "/opportunities", uuidBody(c), callback);
	}

	public static void manualCheckin(String opportunityId, M2MListener callback) {
		Context c = State.singleton().getContext();
		JSONObject body = uuidBody(c);
		try {
			body.put("opportunity_id", opportunityId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		call(c, "/checkin", body, callback);
	}

	/**
	 * The SDK's pushes carry their JSON in the "m2m" extra: a notification ("title", "message")
	 * and maybe an "interstitial" ("url", "impression_id").
	 */
	public static boolean handlePushMessage(Intent intent) {
		String push = intent.getStringExtra("m2m");
		if (push == null) {
			return false;
		}
		Context c = State.singleton().getContext();
		JSONObject payload;
		try {
			payload = new JSONObject(push);
		} catch (JSONException e) {
			Log.e(TAG, "Bad push", e);
			return false;
		}
		notify(c, payload);
		JSONObject interstitial = payload.optJSONObject("interstitial");
		if (interstitial != null) {
			DisplayInterstitialActionHandler handler = new DisplayInterstitialActionHandler(interstitial);
			if (State.singleton().isReadyForEngagement()) {
				handler.setContext(new ActionHandlerContext().androidContext(c)).run();
			} else {
				State.singleton().setInterstitialActionHandler(handler);
			}
		}
		return true;
	}

	private static void notify(Context c, JSONObject push) {
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri sound = Uri.parse("android.resource://" + c.getPackageName() + "/" + UiUtil.soundResId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL, "M2M", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			nm.createNotificationChannel(channel);
		}
		Intent open = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()).putExtra("m2m_entry", true);
		int icon = M2MSvcConfig.instance(c).getNotificationDrawableId();
		Notification n = new NotificationCompat.Builder(c, CHANNEL)
				.setSmallIcon(icon != 0 ? icon : c.getApplicationInfo().icon)
				.setContentTitle(push.optString("title"))
				.setContentText(push.optString("message"))
				.setSound(sound)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(c, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		nm.notify(CHANNEL.hashCode(), n);
	}

	private static JSONObject uuidBody(Context c) {
		try {
			return new JSONObject().put("uuid", M2MSvcConfig.instance(c).getApplicationUuid());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends off the main thread; the answer, or M2MError JSON, reaches the callback on the main thread. */
	private static void call(final Context context, final String path, final JSONObject body, final M2MListenerInterface callback) {
		ExecutorUtil.executeTask(() -> {
			JSONObject answer;
			try {
				answer = send(context, path, body);
			} catch (Exception e) {
				answer = new M2MError(-1, "M2M server unreachable: " + e).toJson();
			}
			final JSONObject a = answer;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (a.has("code")) {
					Log.PUB_INFO.e("inmarket.M2M", "Error:" + a);
					if (callback != null) {
						callback.onError(a);
					}
				} else if (callback instanceof M2MListener) {
					((M2MListener) callback).onSuccess(a);
				}
			});
		});
	}

	/** POSTs the body to the server; its JSON answer, M2MError JSON when it refuses. */
	public static JSONObject send(Context context, String path, JSONObject body) throws IOException, JSONException {
		HttpURLConnection con = (HttpURLConnection) new URL(baseUrl(context) + path).openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				return new JSONObject(s.hasNext() ? s.next() : "{}");
			}
		} finally {
			con.disconnect();
		}
	}

	/** The "host" setting, https unless it names its own scheme. */
	private static String baseUrl(Context context) {
		String host = PreferenceManager.getDefaultSharedPreferences(context).getString("host", "main-service.example");
		return host.contains("://") ? host : "https://" + host;
	}
}
