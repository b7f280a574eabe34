// Stand-in for the StartApp ad SDK: an ad service, not rebuilt here. It shows no ads.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    /**
     * Empty; StartApp turns off its splash ad.
     */
    public static void disableSplash() {
    }
}
