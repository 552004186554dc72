// Stands in for ironSource's mediation SDK (ad service, not served): loading makes an interstitial
// ready, showing one consumes it, and what was shown is recorded.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class IronSource {

    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private static Application app;
    private static final Set<AD_UNIT> units = EnumSet.noneOf(AD_UNIT.class);
    private static boolean interstitialReady;
    private static boolean rewardedVideoReady;
    private static final List<AD_UNIT> shown = new ArrayList<>();

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        attach(activity);
        for (AD_UNIT unit : adUnits) {
            units.add(unit);
        }
        // Rewarded videos load by themselves once their unit is initialised.
        rewardedVideoReady = units.contains(AD_UNIT.REWARDED_VIDEO);
    }

    public static void onResume(Activity activity) {
        attach(activity);
    }

    public static void onPause(Activity activity) {
        attach(activity);
    }

    public static void loadInterstitial() {
        interstitialReady = units.contains(AD_UNIT.INTERSTITIAL);
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (interstitialReady) {
            interstitialReady = false;
            shown.add(AD_UNIT.INTERSTITIAL);
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoReady;
    }

    public static void showRewardedVideo() {
        if (rewardedVideoReady) {
            rewardedVideoReady = false;
            shown.add(AD_UNIT.REWARDED_VIDEO);
        }
    }

    /** The ads shown so far, oldest first. */
    public static List<AD_UNIT> getShownAds() {
        return new ArrayList<>(shown);
    }

    /** The SDK's state belongs to one application process; a new one starts it afresh. */
    private static void attach(Activity activity) {
        if (activity.getApplication() != app) {
            app = activity.getApplication();
            units.clear();
            interstitialReady = false;
            rewardedVideoReady = false;
            shown.clear();
        }
    }
}
