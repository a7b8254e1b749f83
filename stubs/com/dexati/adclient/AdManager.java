// Stand-in for the ad client library: no ad service exists here, so no ad is ever
// ready and nothing is shown.
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

/**
 * Ad entry points the screens call. Every availability check answers false, so the callers
 * take their "no ad" branches; the show and initialise calls do nothing.
 */
public class AdManager {

    public static void initialize(Application application) {
    }

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static boolean isAvailable(Application application) {
        return false;
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static boolean isAdLoaded(Application application) {
        return false;
    }

    public static boolean isExitAdReady(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static void show() {
    }

    public static void showExitAd(Activity activity) {
    }
}
