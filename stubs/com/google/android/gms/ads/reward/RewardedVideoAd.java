// Stand-in for AdMob's rewarded video, an ad service not rebuilt here: a video loads at once and,
// once shown, plays to its end. News reaches the listener set when it arrives, on the main looper.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded, open;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (loaded)
            return;
        loaded = true;
        post(() -> {
            if (listener != null)
                listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded || open)
            return;
        loaded = false;
        open = true;
        post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                });
            }
            // the viewer closes the video only after the reward has been handled
            post(() -> {
                open = false;
                if (listener != null)
                    listener.onRewardedVideoAdClosed();
            });
        });
    }

    private static void post(Runnable news) {
        new Handler(Looper.getMainLooper()).post(news);
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
