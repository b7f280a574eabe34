// Stand-in for AdMob, an ad service not rebuilt here: a banner's height.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Fixed at 50 dp in this stub; AdMob's smart banner height varies with the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
