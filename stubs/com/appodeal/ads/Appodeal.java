// Stand-in for the Appodeal ad SDK, which no reachable registry serves: the types initialised
// count as loaded at once, and showing an ad logs it; nothing is fetched or displayed.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int SKIPPABLE_VIDEO = 2;

    private static int loadedTypes;
    private static InterstitialCallbacks interstitialCallbacks;
    private static SkippableVideoCallbacks skippableVideoCallbacks;

    /**
     * The flag is ignored here, whereas the Appodeal SDK uses it to serve test ads.
     */
    public static void setTesting(boolean testing) { }

    public static void disableLocationPermissionCheck() { }

    public static void confirm(int adTypes) { }

    public static void initialize(Activity activity, String appKey, final int adTypes) {
        loadedTypes |= adTypes;
        // A real load completes later, so the loaded callbacks come from the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if ((adTypes & INTERSTITIAL) != 0) {
                    interstitialCallbacks.onInterstitialLoaded(false);
                }
                if ((adTypes & SKIPPABLE_VIDEO) != 0) {
                    skippableVideoCallbacks.onSkippableVideoLoaded();
                }
            }
        });
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setSkippableVideoCallbacks(SkippableVideoCallbacks callbacks) {
        skippableVideoCallbacks = callbacks;
    }

    public static boolean isLoaded(int adTypes) {
        return (loadedTypes & adTypes) == adTypes;
    }

    public static boolean show(Activity activity, int adTypes) {
        int shown = loadedTypes & adTypes;
        if ((shown & INTERSTITIAL) != 0) {
            Log.i("Appodeal", "interstitial shown");
            interstitialCallbacks.onInterstitialShown();
        }
        if ((shown & SKIPPABLE_VIDEO) != 0) {
            Log.i("Appodeal", "skippable video shown");
            skippableVideoCallbacks.onSkippableVideoShown();
        }
        return shown != 0;
    }
}
