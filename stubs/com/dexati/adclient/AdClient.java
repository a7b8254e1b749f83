// Stand-in for the ad client library: no ad service exists here, so no ad is ever
// ready and nothing is shown.
package com.dexati.adclient;

import android.app.Application;

/**
 * Second entry point to the same ad service as {@link AdManager}: never ready, shows nothing.
 */
public class AdClient {

    public static boolean isAdReady(Application application) {
        return AdManager.isAdReady(application);
    }

    public static void showAd() {
        AdManager.showAd();
    }
}
