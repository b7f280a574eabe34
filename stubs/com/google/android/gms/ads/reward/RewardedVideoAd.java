// Stand-in for AdMob's rewarded video, an ad service not rebuilt here: a video loads a moment after
// it is asked for and, once shown, plays to its end unless the viewer closes it first. News reaches
// the listener set when it arrives, on the main looper.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded, open, closedEarly;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The ad unit id and request are ignored in this stub; AdMob loads an ad for that unit.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        if (loaded)
            return;
        // a load goes over the network
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            loaded = true;
            if (listener != null)
                listener.onRewardedVideoAdLoaded();
        }, 100);
    }

    /** The viewer's choice, made by a test: the next video shown is closed before its end. */
    public void closeNextBeforeItsEnd() {
        closedEarly = true;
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
                if (!closedEarly) {
                    listener.onRewardedVideoCompleted();
                    listener.onRewarded(new RewardItem() {
                    });
                }
            }
            closedEarly = false;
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

    /**
     * Does nothing in this stub; AdMob pauses the video's extra work along with the activity.
     */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
