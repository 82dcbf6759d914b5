/** Stand-in for Google Mobile Ads' app open ad: load fails for an empty ad unit id, a show reports impression, shown and dismissed once. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Touches no network: load posts its result on the main looper, failing with code 1 only for a
 * null or empty ad unit id; show posts impression, shown and dismissed at once, unlike the real
 * ad, which is dismissed only when the user closes it, and a second show fails with code 2.
 */
public final class AppOpenAd {
    private final ResponseInfo responseInfo = new ResponseInfo(new AdapterResponseInfo("stand-in"));
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private AppOpenAd() {
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        boolean emptyId = adUnitId == null || adUnitId.isEmpty();
        post(() -> {
            if (emptyId) callback.onAdFailedToLoad(new LoadAdError(1, "empty ad unit id"));
            else callback.onAdLoaded(new AppOpenAd());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** A stand-in pays nothing: the listener is only stored. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void show(Activity activity) {
        boolean again = shown;
        shown = true;
        post(() -> {
            FullScreenContentCallback cb = fullScreenContentCallback;
            if (cb == null) return;
            if (again) {
                cb.onAdFailedToShowFullScreenContent(new AdError(2, "ad already shown"));
                return;
            }
            cb.onAdImpression();
            cb.onAdShowedFullScreenContent();
            cb.onAdDismissedFullScreenContent();
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
