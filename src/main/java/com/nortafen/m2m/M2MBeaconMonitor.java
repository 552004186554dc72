/*
 * Static entry point through which a host app drives the M2M service. initApplication stores the
 * context in State and saves the application uuid to M2MSvcConfig, and every later method that
 * resolves a context through getContext depends on that. Location permission gates the start:
 * requestLocationPermission either starts the service at once or asks the system, and
 * onRequestPermissionResult either finishes the start or reports error -11 to listeners. Most
 * setters load M2MSvcConfig, change one value, commit it, then call M2MServiceUtil.doInit. The
 * static flags started and startServiceOnGrant carry state between calls, and stopService clears
 * started so the service can be started again.
 */
package com.nortafen.m2m;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.m2m.internal.ExecutorUtil;
import com.nortafen.m2m.internal.IoUtil;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.M2MWebViewActivity;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.UiUtil;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.Util;
import com.nortafen.m2m.internal.geofence.locations.LocationFixService;
import com.nortafen.m2m.internal.geofence.utils.M2MError;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.ClientReadyNetTask;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public final class M2MBeaconMonitor {
	private static String TAG = "inmarket."+M2MBeaconMonitor.class.getSimpleName();

	/**
	 * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionResult only
	 * treats a result as a grant when this same code comes back.
	 */
	private static final int LOCATION_PERMISSION_CODE = 107;
	/**
	 * Static copy of the uuid given to initApplication; startM2MService writes it into the config
	 * again when it is not null.
	 */
	private static String applicationUuid = null;
	/**
	 * Set by startM2MService only after the permission check passes and cleared by stopService;
	 * while true, further start calls do nothing and return true.
	 */
	private static boolean started=false;
	private M2MBeaconMonitor() {}

	/**
	 *
	 * @param context
	 * @param publisherId
	 * @param adStatusListener
	 * @deprecated
	 */
	public static void init(Context context, String publisherId, M2MListenerInterface adStatusListener) {
		// Both init overloads always throw, so any caller still using them fails at once with the
		// DEPR_PUBINIT message.
		throw new RuntimeException(DEPR_PUBINIT);
	}

	/**
	 *
	 * @param context
	 * @param publisherId
	 * @deprecated
	 */
	public static void init(Context context, String publisherId) {
		throw new RuntimeException(DEPR_PUBINIT);
	}

	/**
	 * Initialize M2M services
	 *
	 * @param context
	 * @param applicationUuid
	 * @param m2mListener
	 */
	public static void initApplication(Context context, String applicationUuid, M2MListenerInterface m2mListener) {
		// The listener is held only weakly, so the caller must keep its own strong reference or
		// callbacks such as the permission error will find it cleared. It is stored before
		// initialisation runs, so setup can already reach it.
		M2MServiceUtil.setAdStatusListener(new WeakReference<M2MListenerInterface>(m2mListener));
		initApplication(context, applicationUuid);
	}

	/**
	 * @param applicationUuid
	 */
	public static void initApplication(final Context context, final String applicationUuid) {
		Log.PUB_INFO.i("inmarket.M2M", "Setting ApplicationUuid " + applicationUuid);
		M2MBeaconMonitor.applicationUuid=applicationUuid;
		// The context must reach State before anything else, because getContext, used by nearly
		// every other public method, throws while State holds none.
		State.singleton().setContext(context);
		M2MSvcConfig config = M2MSvcConfig.instance(context);
		config.setApplicationUuid(applicationUuid);
		config.commit(context);

		if ("PROD".equalsIgnoreCase("QA")) {
			if (context instanceof Activity) {
				AlertDialog.Builder myDialog = new AlertDialog.Builder(context);

				ArrayList<String> m2mUrls = IoUtil.loadUrlArray(context);
				if (m2mUrls.size() == 0) {
					m2mUrls = new ArrayList<String>(Arrays.asList(
							"test-one.example",
							"test-two.example",
							"main-service.example",
							"test-three.example",
							"test-four.example",
							"test-five.example",
							"test-six.example",
							"test-seven.example",
							"test-eight.example")
					);
				}

				final ArrayList<String> m2mUrls_f = m2mUrls;

				TextView currentUrl = new TextView(context);

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				String m2mUrl = sp.getString("host", "main-service.example");

				currentUrl.setText("m2m-url:https://" + m2mUrl);

				EditText editText = new EditText(context);
				final ListView listview = new ListView(context);

				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(currentUrl);
				layout.addView(listview);
				myDialog.setView(layout);

				final int[] index = {0};


				final ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(
						context,
						android.R.layout.simple_list_item_1,
						android.R.id.text1, m2mUrls
				);

				listview.setAdapter(modeAdapter);

				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						String value = m2mUrls_f.get(position);

						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("host", value);
						editor.commit();
						M2MBeaconMonitor.dialog.dismiss();
						Util.toast(context,"m2mUrl:https://"+value);
						M2MServiceUtil.initialise(context,true);
					}

				});

				listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						if(position>7){
							m2mUrls_f.remove(position);
							modeAdapter.notifyDataSetChanged();
							IoUtil.saveUrlArray(context,m2mUrls_f);
							return true;
						}
						return false;
					}
				});

				editText.addTextChangedListener(new TextWatcher() {

					public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

					public void onTextChanged(CharSequence s, int start,int before, int count) {}

					public void afterTextChanged(Editable s) {
						m2mUrls_f.add(s.toString());
						IoUtil.saveUrlArray(context,m2mUrls_f);
						M2MServiceUtil.initialise(context,false);
					}
				});
				myDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog = myDialog.show();
			}
			else {
				M2MServiceUtil.initialise(context,true);
				Log.d(TAG,"Not an Activity Context ");
			}
		}
		else{
			M2MServiceUtil.initialise(context,false);
		}
	}

	public static boolean startM2MService(M2MListenerInterface adStatusListener) {
		// Returns false only when the location permission is missing; a call made while already
		// started returns true without doing anything.
		boolean ret=true;

		Log.d("M2MBEACONMONITOR","START M2M SERVICE");
		if (!started) {
			if (checkLocationPermission()) {
				Log.d("M2MBEACONMONITOR","PASSED PERMISSION");
				Context c = getContext();
				M2MSvcConfig cfg = M2MSvcConfig.instance(c);
				boolean doInit = false;
				Log.PUB_INFO.i("inmarket.M2M", "Start Service with Application Uuid " + applicationUuid);
				// Reapplies the uuid saved by initApplication, so a config instance that lacks it
				// still starts with the right value.
				if (applicationUuid != null) {
					cfg.setApplicationUuid(applicationUuid);
				}
				// A stopped flag left by stopService means setup must run again; doInit is
				// deferred until after the service has been started.
				if (cfg.isStopped()) {
					Log.PUB_INFO.i("inmarket.M2M", "Reset Stopped Flag. Publisher Init soon.");
					doInit = true;
				}
				cfg.setStopped(false);
				cfg.setDidEverStart(true);
				cfg.commit(getContext());
				// Passes this library's animation and sound resource ids into static fields of the
				// other classes before the service starts, so those classes can use them when they
				// show content.
				M2MWebViewActivity.slideUpId = R.anim.slide_up;
				M2MWebViewActivity.slideDownId = R.anim.slide_down;
				UiUtil.soundResId = R.raw.two;
				M2MServiceUtil.startM2MService(c, adStatusListener);
				if (doInit) {
					M2MServiceUtil.doInit(c);
				}
				started=true;
			} else {
				ret=false;
			}
		}
		return ret;
	}

	public static void setPublisherUserId(String publisherUserId) {
		M2MSvcConfig m2mConfig = M2MSvcConfig.instance(getContext());
		m2mConfig.setPublisherUserId(publisherUserId);
		m2mConfig.commit(getContext());
		// Each setter that calls doInit first commits the new value, so setup reads the updated
		// config.
		M2MServiceUtil.doInit(getContext());
	}

	public static void setNotificationDrawableId(int appIconId) {
		M2MSvcConfig m2mConfig = M2MSvcConfig.instance(getContext());
		m2mConfig.setNotificationDrawableId(appIconId);
		m2mConfig.commit(getContext());
	}

	public static void getAvailableOpps(M2MListener callback) {
		M2MServiceUtil.getAvailableCheckinLocations(callback);
	}

	public static void checkInToOpp(String opportunityId, M2MListener callback) {
		M2MServiceUtil.manualCheckin(opportunityId, callback);
	}

	public static void setOptInForGeofencing(boolean optInForGeofencing) {
		Context c = getContext();
		M2MSvcConfig m2mConfig = M2MSvcConfig.instance(c);
		m2mConfig.setOptInForGeofencing(optInForGeofencing);
		m2mConfig.commit(getContext());
		// Opting in starts the location fix service only if fine location is already granted;
		// opting out starts nothing here and leaves the rest to doInit.
		if (optInForGeofencing && checkLocationPermission()) {
			Log.v(TAG,"START LOCATION FIX SERVICE FROM OPTIN");
			LocationFixService.startService(c);
		}
		M2MServiceUtil.doInit(getContext());
	}

	public static void setOptInForPush(boolean optInForPush) {
		M2MSvcConfig m2mConfig = M2MSvcConfig.instance(getContext());
		m2mConfig.setOptInForPush(optInForPush);
		m2mConfig.commit(getContext());
		M2MServiceUtil.doInit(getContext());
	}

	public static void setPushToken(Context ctx, String pushToken) {
		State.singleton().setPushToken(ctx,pushToken);
	}

	public static void setWaitForReady(boolean waitForReady) {
		M2MSvcConfig m2mConfig = M2MSvcConfig.instance(getContext());
		m2mConfig.setWaitForReady(waitForReady);
		// Waiting for ready is stored as the inverse readiness flag in State, so
		// readyForEngagement must later be called to set it back to true.
		State.singleton().setReadyForEngagement(!waitForReady);
		m2mConfig.commit(getContext());
		M2MServiceUtil.doInit(getContext());
	}

	public static boolean isEngagementReady() {
		// True only while an interstitial handler is queued in State, which is how
		// readyForEngagement knows there is a pending page to show.
		return State.singleton().getInterstitialActionHandler()!=null;
	}

	public static void readyForEngagement() {
		if (isEngagementReady()) {
			State.singleton().setReadyForEngagement(true);
			DisplayInterstitialActionHandler iah = State.singleton().getInterstitialActionHandler();
			if (iah != null) {
				Log.v(TAG, "Attempting to launch interstitial page");
				// The handler is removed from State before it runs, so a second call to
				// readyForEngagement cannot show the same page twice.
				State.singleton().setInterstitialActionHandler(null);

				ActionHandlerContext actionHandlerContext = new ActionHandlerContext();
				actionHandlerContext.androidContext(getContext());
				iah.setContext(actionHandlerContext).run();

				ClientReadyNetTask nt = new ClientReadyNetTask();
				nt.location = State.singleton().getLatestLocation();
				try {
					// If reading impression_id from the handler config throws, the exception is
					// logged and the client-ready task is never executed, although the page has
					// already been shown.
					nt.impressionId = iah.getConfig().getString("impression_id");

					ExecutorUtil.executeTask(nt);
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
				}
			}
		}
	}

	public static boolean handlePushMessage(Intent intent) {
		return M2MServiceUtil.handlePushMessage(intent);
	}

	public static M2MConfig getConfig() {
		// M2MSvcConfig is returned as the public M2MConfig type, so callers get the same config
		// instance the setters commit to.
		return M2MSvcConfig.instance(getContext());
	}

	private static Context getContext() {
		// Every public method that uses this helper throws a RuntimeException until
		// initApplication has stored a context.
		Context c = State.singleton().getContext();

		if(c ==null){
			throw new RuntimeException("M2MBeaconMonitor.setContext() must be called first.");
		}
		else{
			return c;
		}

	}
	
	/*
	Method to request Location permissions when the application runs on API 23 or higher.
	Below API 23, or when the permission is already granted, the service is started directly.
	The permission result arrives with request code LOCATION_PERMISSION_CODE.
	 */
	public static void requestLocationPermission(Activity activity) {
		requestLocationPermission(activity, true);
	}

	public static void requestLocationPermission(Activity activity, boolean startOnGrant) {
		// The flag is static and is only read when the system permission result arrives; the paths
		// below that start directly do not consult it.
		startServiceOnGrant = startOnGrant;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			startService();
		} else {
			// Only fine location is tested, but both fine and coarse are requested, so the result
			// array has two entries and onRequestPermissionResult looks only at the first.
			if (ContextCompat.checkSelfPermission(M2MBeaconMonitor.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
			} else {
				startService();
			}
		}
	}

	/**
	 * Returns true only for this class's request code when the first result, fine location, is
	 * granted. Every other outcome returns false.
	 */
	public static boolean onRequestPermissionResult(int requestCode, String[] permissions
			, int[] grantResults, M2MListener callback) {
		// A denial or an unrelated request code goes to both the callback passed here and the
		// weakly held listener set by initApplication, each as error code -11 converted to JSON.
		boolean ret=true;
		if (requestCode == LOCATION_PERMISSION_CODE && grantResults.length > 0 &&
				grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (startServiceOnGrant) {
				M2MBeaconMonitor.startM2MService(callback);
			}
		} else {
			ret=false;
			if (callback != null) {
				M2MError error = new M2MError(-11
						, "No Locations Permission");
				Log.PUB_INFO.e("inmarket.M2M", "Error:" + error.toJson().toString());
				callback.onError(error.toJson());
			}

			if (M2MServiceUtil.getAdStatusListener() != null) {
				WeakReference<M2MListenerInterface> rListener=M2MServiceUtil.getAdStatusListener();
				M2MError error=new M2MError(-11,"No Locations Permission");
				Log.PUB_INFO.e("inmarket.M2M", "Error:" + error.toJson().toString());
				// The reference can still be cleared after the null check above, so the listener
				// itself is checked again before use.
				M2MListenerInterface listener = rListener.get();
				if (listener != null) {
					listener.onError(error.toJson());
				}
			}
		}
		return ret;
	}

	static public String getVersion() {
		long buildTime = 1506966481959L;
		Date date = new Date(buildTime);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String nowAsISO = df.format(date);

		StringBuilder sb = new StringBuilder();
		// 253 divided by 100.0 gives a float, so the result reads "v", that float, a dot, 236, and
		// then the UTC build timestamp formatted as year-month-day, hours and minutes with zone
		// offset, in parentheses.
		float relsno= (float) (Integer.valueOf("253").intValue()/100.0);
		sb.append("v").append(relsno).append(".").append(236);
		sb.append("(").append(nowAsISO).append(")");
		return sb.toString();
	}

	public static boolean isM2MIntent(Intent intent) {
		// A missing extra counts as false, so only intents that carry m2m_entry set to true are
		// reported as belonging to M2M.
		return intent.getBooleanExtra("m2m_entry",false);
	}

	public static boolean startService() {
		// Starts without a listener, so nothing is notified from here when the permission is
		// missing; the return value is the only signal.
		return startM2MService(null);
	}

	public static boolean checkLocationPermission() {
		return checkLocationPermission(getContext());
	}

	public static boolean checkLocationPermission(Context context) {
		// Below API 23 permissions are granted at install, so the method returns true without
		// checking; from API 23 on only fine location decides the result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		} else {
			Log.v(TAG,"Not marshmallow SDK");
		}
		return true;
	}

	/**
	 * Stop background service
	 */
	public static void stopService(Context c) {
		M2MSvcConfig cfg = M2MSvcConfig.instance(c);
		// The stopped flag is committed before doInit, so setup sees the service as stopped;
		// startM2MService later clears the flag and runs setup again.
		cfg.setStopped(true);
		cfg.commit(c);
		M2MServiceUtil.doInit(c);
		// Resetting started lets the next startM2MService call go through its permission check and
		// start path again.
		started = false;
	}

	/**
	 * Holds the shown host selection dialog so its item click handler can dismiss it.
	 */
	private static AlertDialog dialog = null;
	private static String DEPR_PUBINIT = "The method M2MBeaconMonitor.init() has been deprecated.  Please obtain an application uuid for this application in your inMarket dashboard and use M2MBeaconMonitor.initApplication() instead.";

	/**
	 * Defaults to true, so a permission result that arrives without an earlier
	 * requestLocationPermission call still starts the service when granted.
	 */
	private static boolean startServiceOnGrant = true;

	/**
	 * Set keyword/values that are associated with the current publisher user
	 * @param keywords
     */
	public static void setTagKeywords(HashMap<String, String> keywords) {
		// Keywords are handed to State as given; getTagKeywords returns whatever State now holds.
		State.singleton().setM2mKeywords(keywords);
	}

	/**
	 * Get the currently set keyword/values that are associated with the current publisher user
	 * @return
	 */
	public static HashMap<String, String> getTagKeywords() {
		return State.singleton().getM2mKeywords();
	}
}
