/*
 * Main gallery screen. Once both storage permissions are held, it lists the device's photos in a
 * pull-to-refresh list and opens PreviewActivity for a tapped photo, a shared image or a new
 * camera shot. It also offers a menu for feedback, the privacy policy, PRO purchase and restore.
 * The photo list reloads only while needInvalidate is set, and both the media-store observer and
 * pull-to-refresh set it. A camera shot goes through currentPhotoFile, which must survive
 * recreation between takePhoto and onActivityResult. Ads are skipped for PRO users; otherwise one
 * cached remote-config fetch picks the IronSource ad unit used by initializeAds and showAds.
 */
package com.welrovik.instagrids.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.vending.billing.Purchase;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.notifications.NotificationsManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ironsource.mediationsdk.IronSource;
import com.welrovik.basecomponents.adapters.BaseAdapter;
import com.welrovik.basecomponents.utils.Utils;
import com.welrovik.basecomponents.utils.VersionChecker;
import com.welrovik.instagrids.R;
import com.welrovik.instagrids.adapters.MainAdapter;
import com.welrovik.instagrids.models.PhotoModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code checked in onActivityResult to recognise the camera result.
     */
    private static final int REQUEST_TAKE_PHOTO = 12;
    public static final String STORE_URL = "http://store.example";
    /**
     * Set in takePhoto before the camera starts and read in onActivityResult; kept in the instance
     * state, since the activity may be recreated while the camera is in front.
     */
    private File currentPhotoFile;

    private SwipeRefreshLayout refreshLayout;
    private MainAdapter adapter;
    private RecyclerView list;
    /**
     * Registered in init and unregistered in onDestroy; stays null when init never ran.
     */
    private GalleryObserver galleryObserver;
    /**
     * Starts true so the first fillAdapter loads photos; it is cleared after each load and set
     * again by the gallery observer or a pull-to-refresh.
     */
    boolean needInvalidate = true;
    /**
     * Built once by getRemoteConfig and shared, so every ad decision reuses a single fetch.
     */
    private Flowable<FirebaseRemoteConfig> remoteConfig;
    /**
     * Created and shown on first use by getRestoreDialog, then reused.
     */
    private MaterialDialog restoreDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Brings back the pending camera file, so onActivityResult can still find it after the
        // activity was recreated.
        if (savedInstanceState != null) {
            currentPhotoFile = (File) savedInstanceState.getSerializable("current.photo.file");
        }
        VersionChecker.Companion.checkAppVersion(this);
        // List setup, ads and intent handling all wait on the storage-permission check in start.
        start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key as the one read back in onCreate; a null file is stored as null.
        outState.putSerializable("current.photo.file", currentPhotoFile);
    }

    @Override
    protected boolean showTermOfServiceDialog() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((android.support.design.widget.FloatingActionButton) findViewById(R.id.camera)).show();

        // IronSource is told about each resume here and about each pause in onPause.
        IronSource.onResume(this);
    }

    @Override
    protected void onDestroy() {
        if (galleryObserver != null) {
            // Stops receiving media-store changes; the null check covers the case where
            // permissions were never granted and init did not run.
            getContentResolver().unregisterContentObserver(galleryObserver);
        }

        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Forces a reload even if no gallery change was seen, since fillAdapter does nothing while
        // the flag is false.
        needInvalidate = true;
        refreshLayout.setRefreshing(true);
        fillAdapter();
    }

    private void fillAdapter() {
        if (needInvalidate) {
            // The flag is cleared only inside the callback, so a second call made before the first
            // load finishes starts another query. The callback replaces the whole adapter content
            // with the loaded list and stops the refresh spinner.
            PhotoModel.getAllPhotos(this).subscribe((photoModels -> {
                needInvalidate = false;
                adapter.clear();
                adapter.addAll(photoModels);
                refreshLayout.setRefreshing(false);
            }));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // The gallery insert runs on an io thread and its errors are only printed; the preview
            // below opens at once without waiting for it.
            Completable.fromAction(() -> Utils.addImageJPEGToGallery(getContentResolver(), currentPhotoFile.getAbsolutePath(), currentPhotoFile.getName()))
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {}, (t) -> t.printStackTrace());

            // Uses the file path saved by takePhoto, or the one restored from the instance state
            // if the activity was recreated.
            startActivity(new Intent(this, PreviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("bundle.image.path", currentPhotoFile.getPath()));
        }
    }

    @Override
    protected Intent getBackgroundServiceIntent(Activity activity) {
        return null;
    }

    /**
     * Checks storage permissions and initializes the screen, or asks for them
     */
    private void start() {
        // Read and write access must both be granted; if either is missing, a rationale dialog is
        // shown instead of the screen.
        if (rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            init();

            initializeAds();

            handleIntent(getIntent());
            handleIntentForFB(getIntent());
        } else {
            // Cancelling the dialog or tapping Cancel closes the activity. Allow requests both
            // permissions with request code 11, which onRequestPermissionsResult routes back into
            // start.
            new MaterialDialog.Builder(this)
                    .title(R.string.app_name)
                    .content("Would like to access to the Photo Gallery. The access in order to take photos & show all of your images that you can edit")
                    .cancelable(true)
                    .canceledOnTouchOutside(false)
                    .cancelListener(dialogInterface -> finish())
                    .positiveText("Allow")
                    .negativeText("Cancel")
                    .onNegative((dialog, which) -> finish())
                    .onPositive((dialog, which) -> {
                        // Runtime permission requests exist from API 23 (M) onward.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Calls start again whatever the user chose, so it re-checks and either builds the screen
        // or shows the dialog once more.
        if (requestCode == 11) {
            start();
        }
    }

    /**
     * Builds the list, wires the buttons and starts watching the media store. It runs only after
     * storage permissions are granted, and it loads all photos at its end.
     */
    private void init() {
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_c1), getResources().getColor(R.color.refresh_c2), getResources().getColor(R.color.refresh_c3));
        adapter = new MainAdapter(R.layout.gallery_item, this);
        list = findViewById(R.id.list);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<PhotoModel>() {
            @Override
            public void onItemClicked(PhotoModel photoModel, int position, View v) {
                // Passes both the file path and the content URI of the tapped photo to the
                // preview.
                MainActivity.this.startActivity(new Intent(MainActivity.this, PreviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("bundle.image.path", photoModel.getPath()).setData(photoModel.getUri()));
            }

            @Override
            public void onItemLongClicked(PhotoModel photoModel, int position, View v) {

            }
        });

        findViewById(R.id.more).setOnClickListener((v) -> showMenu(v));
        findViewById(R.id.camera).setOnClickListener((v) -> takePhoto());

        // The Handler is created on the main thread here, so observer callbacks are delivered
        // there.
        galleryObserver = new GalleryObserver(new Handler());
        // Passing true also reports changes to URIs below the images collection, not just to the
        // collection itself.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, galleryObserver);
        fillAdapter();
    }

    /**
     * Starts the camera app with a FileProvider URI as its output target, so the camera writes the
     * shot into currentPhotoFile.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // On IOException the error is logged to Crashlytics, the user sees a message and
                // the camera is not started.
                photoFile = createImageFile();
            } catch (IOException ex) {
                Crashlytics.logException(ex);
                showMessage("Oops, something went wrong");
                return;
            }
            // Stored before launching, so onActivityResult, possibly in a recreated instance,
            // reads the same file.
            currentPhotoFile = photoFile;
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match the authority the provider is declared with, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.welrovik.instagrids.activity.MainActivity$GenericFileProvider",
                        photoFile);

                Log.d(TAG, "takePhoto: " + photoURI);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } else {
                showMessage("Oops, something went wrong");
            }
        } else {
            showMessage("Camera not found on this device");
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is the app name, then the current time as yyyyMMdd_HHmmss, then a trailing
        // underscore, with no extension.
        String imageFileName = getResources().getString(R.string.app_name)  +  "_" + timeStamp + "_";
        // App-specific external Pictures folder; this method only builds the File path and does
        // not create the file on disk.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, imageFileName);

        return image;
    }

    /**
     * Show menu with features
     *
     * @param v - clicked view (menu btn)
     */
    private void showMenu(View v) {
        PopupMenu m = new PopupMenu(this, v);
        m.inflate(R.menu.menu);
        m.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {

                // Feedback opens an email chooser addressed to the support address, with the app
                // name in the subject, and only when a connection is available.
                case R.id.menu_chat:
                    if (hasInternetConnection()) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
                        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " feedback");
                        try {
                            startActivity(Intent.createChooser(i, "Send feedback"));
                        } catch (ActivityNotFoundException ex) {
                            showMessage("There are no email clients installed.");
                        }
                        return true;
                    } else if (!hasInternetConnection()) {
                        showMessage(getResources().getString(R.string.no_internet_connection));
                        return true;
                    }
                    return true;

                case R.id.menu_privacy:
                    Intent policy = new Intent(Intent.ACTION_VIEW);
                    try {
                        // The privacy URL resource is a format string filled with the URL-encoded
                        // app name; any failure while building or opening it shows the no-browser
                        // message.
                        String privacyPolicyUrl = String.format(getResources().getString(R.string.url_privacy_policy), URLEncoder.encode(getResources().getString(R.string.app_name)));
                        policy.setData(Uri.parse(privacyPolicyUrl));
                        startActivity(policy);
                    } catch (Exception e) {
                        showMessage("No browsers found");
                    }
                    return true;

                // Restore and upgrade both return true at once; their outcome is reported by their
                // own dialogs and messages.
                case R.id.menu_restore_pro:
                    restorePurchases();
                    return true;

                case R.id.menu_upgrade_to_pro:
                    showBuyDialog();
                    return true;

                case R.id.menu_contribute:
                    // Opens STORE_URL in whatever app handles ACTION_VIEW for it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL));
                    startActivity(browserIntent);
                    return true;
                // Unknown items return false, so the menu's default handling can take them.
                default:
                    return false;
            }
        });
        m.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running instance gets the same handling as the launching intent gets
        // in start.
        handleIntent(intent);
        handleIntentForFB(intent);
    }

    /**
     * Show notifications dialog from facebook
     *
     * @param intent - intent from another activity with params
     */
    private void handleIntentForFB(Intent intent) {
        if (intent != null) {
            final Bundle pushData = intent.getBundleExtra("push");
            if (pushData != null) {
                final AppEventsLogger logger = AppEventsLogger.newLogger(this);
                // Only intents carrying a push bundle are logged as notification opens.
                logger.logPushNotificationOpen(pushData, intent.getAction());

            }
            // Runs for every non-null intent, whether or not a push bundle was found.
            NotificationsManager.presentCardFromNotification(this);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Incoming views and shares of an image are handled here; the two custom actions
            // further down control ads.
            if (Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction()) || Intent.ACTION_SEND.equalsIgnoreCase(intent.getAction())) {
                // Permissions are requested again here because onNewIntent can reach this path
                // without passing through start.
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                             .subscribe(granted -> {
                                 if (granted) {
                                     if (intent.getExtras() != null) {
                                         if (intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
                                             Object o = intent.getExtras().get(Intent.EXTRA_STREAM);
                                             // EXTRA_STREAM may hold a content Uri or a plain path
                                             // string. A Uri is turned into a path by
                                             // handleMediaUri while a progress dialog is shown, a
                                             // String is used directly, and any other type is
                                             // rejected.
                                             if (o instanceof Uri) {
                                                 Utils.handleMediaUri((Uri) intent.getExtras().get(Intent.EXTRA_STREAM), this)
                                                         .observeOn(AndroidSchedulers.mainThread())
                                                         .doOnSubscribe(d -> getProgressDialog().show())
                                                         .doOnSuccess(s -> getProgressDialog().dismiss())
                                                         .doOnError(t -> getProgressDialog().dismiss())
                                                         .subscribe((s) -> {
                                                                        startActivity(new Intent(this, PreviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("bundle.image.path", s));
                                                                    },
                                                                    (t) -> showMessage("Oops, something went wrong"));
                                             } else if (o instanceof String) {
                                                 startActivity(new Intent(this, PreviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("bundle.image.path", intent.getStringExtra(Intent.EXTRA_STREAM)));
                                             } else {
                                                 showMessage("Unknown path type");
                                             }
                                         }
                                     }
                                 } else {
                                     showMessageWithAction("Permissions denied", "RETRY", v -> {
                                         // RETRY opens the intent returned by
                                         // getPermissionsIntent, so the user can grant access
                                         // there.
                                         startActivity(getPermissionsIntent());
                                     });
                                 }
                             });
            } else if ("action.show.ads".equalsIgnoreCase(intent.getAction())) {
                // show.ads passes true, so an ready ad may show. processing.cancel passes false,
                // which shows an ad only when android_ad_only_done is false.
                showAds(true);
            } else if ("action.processing.cancel".equalsIgnoreCase(intent.getAction())) {
                showAds(false);
            }
        }
    }

    /**
     * For non-PRO users, waits for remote config, then initialises IronSource for the chosen ad
     * unit and preloads an interstitial; rewarded video gets no explicit load call here.
     */
    void initializeAds() {
        if (!isProApp()) {
            getRemoteConfig().subscribe(firebaseRemoteConfig -> {
                long ad = firebaseRemoteConfig.getLong("android_ad_type");
                // The remote value is a long, narrowed to int before the mapping.
                IronSource.AD_UNIT adType = getAdType((int) ad);

                IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", adType);

                switch (adType) {
                    case INTERSTITIAL:
                        IronSource.loadInterstitial();
                        break;
                }
            });
        }
    }

    /**
     * done tells whether processing finished. Only an ad the SDK reports as ready is shown, so an
     * ad that is still loading is skipped.
     */
    public void showAds(boolean done) {
        if (!isProApp()) {
            getRemoteConfig().subscribe(firebaseRemoteConfig -> {
                long ad = firebaseRemoteConfig.getLong("android_ad_type");
                boolean onlyDone = firebaseRemoteConfig.getBoolean("android_ad_only_done");
                // For example, done false with android_ad_only_done true skips the ad, while done
                // true shows it whatever the flag says.
                if (done || !onlyDone) {
                    IronSource.AD_UNIT adType = getAdType((int) ad);
                    switch (adType) {
                        case REWARDED_VIDEO:
                            if (IronSource.isRewardedVideoAvailable()) {
                                IronSource.showRewardedVideo();
                            }
                            break;
                        case INTERSTITIAL:
                            if (IronSource.isInterstitialReady()) {
                                IronSource.showInterstitial();
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    /**
     * Maps the remote android_ad_type value to an ad unit: 0 and 1 give interstitial, 4 and 6 give
     * rewarded video, and any other value, such as 5, gives interstitial.
     */
    private IronSource.AD_UNIT getAdType(int ad) {
        IronSource.AD_UNIT adType;
        switch (ad) {
            case 0:
                adType = IronSource.AD_UNIT.INTERSTITIAL;
                break;
            case 1:
                adType = IronSource.AD_UNIT.INTERSTITIAL;
                break;
            case 4:
                adType = IronSource.AD_UNIT.REWARDED_VIDEO;
                break;
            case 6:
                adType = IronSource.AD_UNIT.REWARDED_VIDEO;
                break;
            default:
                adType = IronSource.AD_UNIT.INTERSTITIAL;
                break;
        }
        return adType;
    }

    @Override
    protected int getActivityId() {
        return R.layout.activity_main;
    }

    @Override
    protected View getRootView() {
        return findViewById(R.id.activity_parent);
    }

    /**
     * Restores the PRO purchase from the account's purchases
     */
    public void restorePurchases() {
        if (hasInternetConnection()) {
            // Loads purchases on an io thread and handles the result on the main thread, with the
            // restore dialog shown for the whole call.
            billingHelperV2.getAllPurchases()
                           .subscribeOn(Schedulers.io())
                           .observeOn(AndroidSchedulers.mainThread())
                           .doOnSubscribe((subscription) -> getRestoreDialog().show())
                           .doOnSuccess((purchases) -> getRestoreDialog().dismiss())
                           .doOnError((e) -> getRestoreDialog().dismiss())
                           .subscribe((purchases) -> {
                                          // An empty list reports no purchases. A non-empty list
                                          // without the ig.free.unlock SKU returns without a
                                          // message. A match marks the app as PRO and stops the
                                          // search.
                                          if (!purchases.isEmpty()) {
                                              for (Purchase p : purchases) {
                                                  if (p.getSku().equalsIgnoreCase("ig.free.unlock")) {
                                                      setIsProBought(true);
                                                      showMessage("Restoring completed");
                                                      return;
                                                  }
                                              }
                                              return;
                                          }
                                          showMessage("No purchases for your account");
                                      },
                                  (e) -> {
                                      // RETRY calls restorePurchases again, which re-checks the
                                      // connection first.
                                      showMessageWithAction("Restoring failed", "RETRY", v -> {
                                          restorePurchases();
                                      });
                                  });
        } else {
            showMessage(getResources().getString(R.string.no_internet_connection));
        }
    }

    public void showBuyDialog() {
        // Delegates to the int overload with 0.
        showBuyDialog(0);
    }

    /**
     * Lazily creates one shared Flowable that fetches Firebase Remote Config, applies the bundled
     * defaults and emits the config once.
     */
    public Flowable<FirebaseRemoteConfig> getRemoteConfig() {
        if (remoteConfig == null) {
            // cache() replays the single emitted config to later subscribers. subscribeOn with the
            // main looper makes the fetch start on the main thread.
            remoteConfig = Flowable.create(new FlowableOnSubscribe<FirebaseRemoteConfig>() {
                                               @Override
                                               public void subscribe(@io.reactivex.annotations.NonNull FlowableEmitter<FirebaseRemoteConfig> subscriber) throws Exception {
                                                   FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                                                   FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                                                                                                         .setDeveloperModeEnabled(false)
                                                                                                         .build();
                                                   firebaseRemoteConfig.setConfigSettings(configSettings);
                                                   firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
                                                   // fetch(0) asks for a fetch with zero cache expiry;
                                                   // cache() keeps it to one fetch per activity
                                                   // instance.
                                                   firebaseRemoteConfig.fetch(0).addOnCompleteListener((task -> {
                                                       Log.d(TAG, "FirebaseRemoteConfig fetch task is successful: " + task.isSuccessful());
                                                       // Fetched values are activated only on success. On
                                                       // failure the config is still emitted, so readers
                                                       // get the defaults or the values already active.
                                                       if (task.isSuccessful()) {
                                                           firebaseRemoteConfig.activateFetched();
                                                       }
                                                       subscriber.onNext(firebaseRemoteConfig);
                                                       subscriber.onComplete();
                                                   }));
                                               }
                                           }, BackpressureStrategy.MISSING)
                                   .cache()
                                   .subscribeOn(AndroidSchedulers.from(Looper.getMainLooper()));
        }
        return remoteConfig;
    }

    protected Dialog getRestoreDialog() {
        if (restoreDialog == null) {
            // The builder's show() displays the dialog when it is first created; later show()
            // calls from restorePurchases reuse the same instance.
            restoreDialog = new MaterialDialog.Builder(this)
                                    .content("Restoring PRO version...")
                                    .theme(Theme.LIGHT)
                                    .progress(true, 0)
                                    .cancelable(false)
                                    .canceledOnTouchOutside(false)
                                    .progressIndeterminateStyle(false)
                                    .show();
        }
        return restoreDialog;
    }

    /**
     * Empty subclass that gives the app its own FileProvider class; the authority string in
     * takePhoto is built from this class's binary name.
     */
    public static class GenericFileProvider extends FileProvider {
    }

    private class GalleryObserver extends ContentObserver {
        public GalleryObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Only marks the list stale; the photos reload on the next fillAdapter call, such as a
            // pull-to-refresh.
            MainActivity.this.needInvalidate = true;
        }
    }
}
