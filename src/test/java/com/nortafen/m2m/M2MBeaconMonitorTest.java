/*
 * Exercises the static M2MBeaconMonitor API under Robolectric against an M2MServer whose host
 * setUp writes into the default preferences. Before each test, setUp grants fine location, calls
 * initApplication with a random uuid and a listener that appends into the errors and answers
 * lists, and waits until the server has recorded one init; tearDown stops the service and then the
 * server. The tests drive settings, service start and stop, opportunity requests and push
 * messages. They then check the server's recorded requests, the two listener lists and the
 * services, notifications and activities the shadowed application saw. TestSupport.waitFor pumps
 * the main looper until each asynchronous reply has landed.
 */
package com.nortafen.m2m;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nortafen.m2m.internal.M2MService;
import com.nortafen.m2m.internal.M2MWebViewActivity;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.geofence.locations.LocationFixService;
import com.nortafen.m2m.server.M2MServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static com.welrovik.instagrids.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class M2MBeaconMonitorTest {
	/**
	 * One array serves as the permissions argument to grantPermissions, denyPermissions and
	 * onRequestPermissionResult, so the same single permission is toggled and answered everywhere.
	 */
	private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
	private final Application app = RuntimeEnvironment.getApplication();
	private final String uuid = UUID.randomUUID().toString();
	/**
	 * JUnit builds a new test instance per test method, so both lists start empty in each test and
	 * their indexes follow the order in which the listener was called.
	 */
	private final List<JSONObject> errors = new ArrayList<>();
	private final List<JSONObject> answers = new ArrayList<>();
	private final M2MListener listener = new M2MListener() {
		public void onError(JSONObject error) { errors.add(error); }
		public void onSuccess(JSONObject response) { answers.add(response); }
	};
	private M2MServer server;

	@Before
	public void setUp() throws Exception {
		server = new M2MServer();
		// The host is stored before initApplication so the very first init already goes to this
		// server; commit writes synchronously, unlike apply.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("host", server.host()).commit();
		// Location starts granted; startOnceStopAndRestart denies it itself to reach the refusal
		// path.
		shadowOf(app).grantPermissions(LOCATION);
		M2MBeaconMonitor.initApplication(app, uuid, listener);
		// This wait makes server.inits.get(0) available in every test, and the later targets of 2
		// and 5 inits count this first one.
		waitFor(() -> server.inits.size() == 1);
	}

	@After
	public void tearDown() {
		M2MBeaconMonitor.stopService(app);
		server.stop();
	}

	@Test
	public void initKeepsUuidAndSendsPublisherInit() throws Exception {
		assertEquals(uuid, server.inits.get(0).getString("uuid"));
		assertEquals(uuid, M2MBeaconMonitor.getConfig().getApplicationUuid());
		// With the server stopped, the second init fails; this overload takes no listener, yet the
		// error with code -1 still arrives in the listener registered in setUp.
		server.stop();
		M2MBeaconMonitor.initApplication(app, "other");
		waitFor(() -> errors.size() == 1);
		assertEquals(-1, errors.get(0).getInt("code"));
		// Both init overloads are expected to throw once initApplication has run, with or without
		// a listener.
		assertThrows(RuntimeException.class, () -> M2MBeaconMonitor.init(app, "pub"));
		assertThrows(RuntimeException.class, () -> M2MBeaconMonitor.init(app, "pub", listener));
	}

	@Test
	public void startOnceStopAndRestart() throws Exception {
		// With location denied, startM2MService and a refused permission result (request code 107,
		// grant value -1) each report one error, so errors holds two and the second carries -11.
		shadowOf(app).denyPermissions(LOCATION);
		assertFalse(M2MBeaconMonitor.startM2MService(listener));
		assertFalse(M2MBeaconMonitor.onRequestPermissionResult(107, LOCATION, new int[]{-1}, listener));
		assertEquals(2, errors.size());
		assertEquals(-11, errors.get(1).getInt("code"));

		shadowOf(app).grantPermissions(LOCATION);
		// A granted result starts M2MService once; the later startM2MService still returns true
		// but starts nothing, since no further started service is queued.
		assertTrue(M2MBeaconMonitor.onRequestPermissionResult(107, LOCATION, new int[]{0}, listener));
		assertEquals(M2MService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(M2MBeaconMonitor.startM2MService(listener));
		assertNull(shadowOf(app).getNextStartedService());

		// stopService sets the config's stopped flag and stops M2MService; startService clears the
		// flag and sends a second init, so inits reaches 2.
		M2MBeaconMonitor.stopService(app);
		assertTrue(M2MBeaconMonitor.getConfig().isStopped());
		assertEquals(M2MService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(M2MBeaconMonitor.startService());
		waitFor(() -> server.inits.size() == 2);
		assertFalse(M2MBeaconMonitor.getConfig().isStopped());
	}

	@Test
	public void settingsAreKeptAndSent() throws Exception {
		HashMap<String, String> keywords = new HashMap<>();
		keywords.put("team", "blue");
		M2MBeaconMonitor.setTagKeywords(keywords);
		M2MBeaconMonitor.setPushToken(app, "token-1");
		M2MBeaconMonitor.setNotificationDrawableId(android.R.drawable.ic_dialog_info);
		M2MBeaconMonitor.setPublisherUserId("user-7");
		M2MBeaconMonitor.setOptInForPush(true);
		M2MBeaconMonitor.setWaitForReady(true);
		M2MBeaconMonitor.setOptInForGeofencing(true);
		// The wait expects four inits beyond the one from setUp, and the fifth (index 4) must
		// carry the user id, push token, keywords and all three opt-in flags set above.
		waitFor(() -> server.inits.size() == 5);
		JSONObject init = server.inits.get(4);
		assertEquals("user-7", init.getString("publisher_user_id"));
		assertEquals("token-1", init.getString("push_token"));
		assertEquals("blue", init.getJSONObject("keywords").getString("team"));
		assertTrue(init.getBoolean("opt_in_push") && init.getBoolean("wait_for_ready") && init.getBoolean("opt_in_geofencing"));
		assertEquals(android.R.drawable.ic_dialog_info, M2MBeaconMonitor.getConfig().getNotificationDrawableId());
		assertEquals(keywords, M2MBeaconMonitor.getTagKeywords());

		// One of the setters above queued a start of LocationFixService; the test runs it from
		// that intent, simulates a GPS fix at latitude 52.5 and waits for it to reach State's
		// latest location.
		Intent fix = shadowOf(app).getNextStartedService();
		assertEquals(LocationFixService.class.getName(), fix.getComponent().getClassName());
		Robolectric.buildService(LocationFixService.class, fix).create().startCommand(0, 1);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.5);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
		waitFor(() -> State.singleton().getLatestLocation() != null);
		assertEquals(52.5, State.singleton().getLatestLocation().getLatitude(), 0);
	}

	@Test
	public void opportunitiesAndCheckIns() throws Exception {
		server.addOpportunity("o1", "Cafe");
		server.addOpportunity("o2", "Books");
		// Both added opportunities come back in one response, and a check-in to o2 returns its
		// name and is recorded on the server with that id.
		M2MBeaconMonitor.getAvailableOpps(listener);
		waitFor(() -> answers.size() == 1);
		assertEquals(2, answers.get(0).getJSONArray("opportunities").length());
		M2MBeaconMonitor.checkInToOpp("o2", listener);
		waitFor(() -> answers.size() == 2);
		assertEquals("Books", answers.get(1).getJSONObject("checked_in").getString("name"));
		assertEquals("o2", server.checkins.get(0).getString("opportunity_id"));

		// An unknown opportunity id fails with code -20, while a stopped server makes
		// getAvailableOpps fail with -1, so these paths report distinct codes.
		M2MBeaconMonitor.checkInToOpp("none", listener);
		waitFor(() -> errors.size() == 1);
		assertEquals(-20, errors.get(0).getInt("code"));
		server.stop();
		M2MBeaconMonitor.getAvailableOpps(listener);
		waitFor(() -> errors.size() == 2);
		assertEquals(-1, errors.get(1).getInt("code"));
	}

	@Test
	public void pushNotifiesAndHoldsInterstitialUntilReady() throws Exception {
		// An intent without the "m2m" extra is not handled and returns false.
		assertFalse(M2MBeaconMonitor.handlePushMessage(new Intent()));
		M2MBeaconMonitor.startService();
		M2MBeaconMonitor.setNotificationDrawableId(android.R.drawable.ic_dialog_info);
		M2MBeaconMonitor.setWaitForReady(true);
		// The push payload is JSON in the "m2m" extra, holding a message and an interstitial with
		// a URL and an impression id.
		Intent push = new Intent().putExtra("m2m", "{\"message\":\"Hi\",\"interstitial\":{\"url\":\"https://ads.example/1\",\"impression_id\":\"imp-1\"}}");
		// The notification uses the drawable set above, and its channel sound URI ends with the id
		// of R.raw.two; its content intent counts as an M2M intent, and with waitForReady set no
		// activity is started yet.
		assertTrue(M2MBeaconMonitor.handlePushMessage(push));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(android.R.drawable.ic_dialog_info, n.getSmallIcon().getResId());
		assertTrue(nm.getNotificationChannel(n.getChannelId()).getSound().toString().endsWith("/" + R.raw.two));
		assertTrue(M2MBeaconMonitor.isM2MIntent(shadowOf(n.contentIntent).getSavedIntent()));
		assertNull(shadowOf(app).getNextStartedActivity());

		// While an interstitial is held, isEngagementReady is true; readyForEngagement then opens
		// M2MWebViewActivity, which loads the URL in a WebView as the first child of the content
		// view, enters with slide_up and reports the impression id to the server's client-ready
		// list.
		assertTrue(M2MBeaconMonitor.isEngagementReady());
		M2MBeaconMonitor.readyForEngagement();
		M2MWebViewActivity page = Robolectric.buildActivity(M2MWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://ads.example/1", shadowOf(web).getLastLoadedUrl());
		assertEquals(R.anim.slide_up, shadowOf(page).getPendingTransitionEnterAnimationResourceId());
		waitFor(() -> server.clientReady.size() == 1);
		assertEquals("imp-1", server.clientReady.get(0).getString("impression_id"));
		// The held interstitial was consumed, so engagement is no longer ready.
		assertFalse(M2MBeaconMonitor.isEngagementReady());

		// After readiness has been given once, a second push starts the activity at once instead
		// of holding it.
		assertTrue(M2MBeaconMonitor.handlePushMessage(push));
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void versionAndM2MIntent() {
		// getVersion returns a fixed string, and a bare Intent is not treated as an M2M intent.
		assertEquals("v2.53.236(2017-10-02T17:48+0000)", M2MBeaconMonitor.getVersion());
		assertFalse(M2MBeaconMonitor.isM2MIntent(new Intent()));
	}
}
