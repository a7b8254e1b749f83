// Stand-in for the ad client library: no ad service exists here, so no banner is
// ever loaded.
package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

/**
 * Banner loader of the ad service. With no service there are no banners: the container is
 * left as it is.
 */
public class AdBannerLoader {

    public static void loadBanners(Application application, LinearLayout container, int count,
            String[] keys, String[] titles, String[] packages, Integer[] drawableIds) {
    }
}
