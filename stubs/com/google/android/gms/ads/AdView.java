// Stand-in for AdMob's banner, an ad service not rebuilt here: a plain grey strip once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdSize adSize = AdSize.SMART_BANNER;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** This banner calls no listener back. */
    public void setAdListener(AdListener listener) {
    }

    /**
     * Fetches nothing and never fails in this stub: the view just turns grey, whereas AdMob loads
     * an ad over the network.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.GRAY);
        requestLayout();
    }

    public void destroy() {
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getBackground() == null ? 0 : (int) (adSize.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
    }
}
