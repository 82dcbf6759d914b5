/*
 * Relays ad lifecycle events for one placement to two places: commands tagged with an AdEvent go
 * to AdPreloader.handleCommand, and show, error and close events are also routed by ad type to the
 * optional WCommercialSDKCallBack held in AdManager2.callback. Ad types are matched by switching
 * on hashCode and then confirming with equals against a decoded constant, so a hash match alone
 * never selects a branch. Many matched branches finish by calling AdManager2.postDismissLoading,
 * and every method returns nothing, so failures are reported only through these calls.
 */
package ad.event;

import ad.api.AdCallback;
import ad.api.AdTask;
import app.core.AdEvent;
import com.example.ad_lib.sdk.WCommercialSDKCallBack;
import decoder.StringDecoder;

public final class AdEventReporter implements AdCallback {
    /**
     * The placement this reporter was created for; it is the second argument of every
     * handleCommand call and the key given to AdTypeRegistry.typeIdOf when a callback needs a type
     * id.
     */
    public final String placementId;

    public AdEventReporter(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public final void onLoadStarted() {
        // No ad type is supplied at load start, so placementId is passed in both the type and the
        // placement positions.
        AdPreloader.handleCommand(placementId, placementId, AdEvent.LOAD);
    }

    @Override
    public final void onClick(String adType) {
        AdPreloader.handleCommand(adType, placementId, AdEvent.REQUEST);
    }

    @Override
    public final void onShown(String adType) {
        // A null type returns before any reporting, so neither the preloader nor the callback
        // hears about this show.
        if (adType == null) {
            return;
        }
        // The hashCode switch only narrows the choice; the equals check inside each case confirms
        // the exact string, and a string with the same hash but different text falls through to a
        // silent return.
        switch (adType.hashCode()) {
            case -2130463047:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback = AdManager2.callback;
                    if (callback != null) {
                        // The callback is optional: when AdManager2.callback is null the preloader
                        // still gets SHOW and the loading indicator is still dismissed.
                        callback.onInterstitialShow(AdTypeRegistry.INSTANCE.typeIdOf(placementId));
                    }
                    AdPreloader.handleCommand(adType, placementId, AdEvent.SHOW);
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case -1999289321:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    AdPreloader.handleCommand(adType, placementId, AdEvent.SHOW);
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case -1880997073:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback2 = AdManager2.callback;
                    if (callback2 != null) {
                        callback2.onRewardVideoShow(AdTypeRegistry.INSTANCE.typeIdOf(placementId));
                    }
                    AdPreloader.handleCommand(adType, placementId, AdEvent.SHOW);
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case -1842536857:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    AdPreloader.handleCommand(adType, placementId, AdEvent.SHOW);
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case 1951953708:
                // This branch notifies the callback and dismisses loading but sends no SHOW
                // command to the preloader, unlike the other show branches.
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback3 = AdManager2.callback;
                    if (callback3 != null) {
                        callback3.onBannerShow();
                    }
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // ad.api.AdCallback
    public final void onLoadSucceeded(AdTask adTask, Float value) {
        // placementId again fills both the type and placement positions; the load value is passed
        // through unchanged.
        AdPreloader.handleCommand(placementId, placementId, AdEvent.BANNER_LOADED, value);
    }

    @Override
    public final void onLoadFailed(Integer errorCode, String message, Float value) {
        // Value, error code and message reach the preloader in that order.
        AdPreloader.handleCommand(placementId, placementId, AdEvent.LOAD_FAILURE, value, errorCode, message);
    }

    @Override // ad.api.AdCallback
    public final void onError(Integer errorCode, String message, String adType) {
        // SHOW_FAILURE goes out before the null check, so it is sent even when adType is null, and
        // the value slot is null because errors carry none.
        AdPreloader.handleCommand(adType, placementId, AdEvent.SHOW_FAILURE, null, errorCode, message);
        if (adType == null) {
            return;
        }
        switch (adType.hashCode()) {
            case -2130463047:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback = AdManager2.callback;
                    if (callback != null) {
                        callback.onInterstitialShowFail(message, AdTypeRegistry.INSTANCE.typeIdOf(placementId));
                    }
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case -1999289321:
                // For this type only the loading indicator is dismissed; no callback method is
                // called.
                if (adType.equals(StringDecoder.decode("", ""))) {
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case -1880997073:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback2 = AdManager2.callback;
                    if (callback2 != null) {
                        callback2.onRewardVideoShowFail(message, AdTypeRegistry.INSTANCE.typeIdOf(placementId));
                    }
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case 1951953708:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback3 = AdManager2.callback;
                    if (callback3 != null) {
                        // The banner failure path passes only the message and returns without
                        // dismissing the loading indicator.
                        callback3.onBannerShowFail(message);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // ad.api.AdCallback
    public final void onClosed(boolean completed, String adType) {
        // CLOSE is sent for every close, including a null adType, before any type-specific
        // handling.
        AdPreloader.handleCommand(adType, placementId, AdEvent.CLOSE);
        if (adType == null) {
            return;
        }
        switch (adType.hashCode()) {
            case -2130463047:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback = AdManager2.callback;
                    if (callback != null) {
                        callback.onInterstitialClose(AdTypeRegistry.INSTANCE.typeIdOf(placementId));
                    }
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case -1999289321:
                adType.equals(StringDecoder.decode("", ""));
                return;
            case -1880997073:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    // completed picks the callback: onClosed(true, t) with t matching this branch
                    // calls onRewardVideoFinish, onClosed(false, t) calls onRewardVideoClose, and
                    // both then dismiss loading.
                    if (completed) {
                        WCommercialSDKCallBack callback2 = AdManager2.callback;
                        if (callback2 != null) {
                            callback2.onRewardVideoFinish(AdTypeRegistry.INSTANCE.typeIdOf(placementId));
                        }
                    } else {
                        WCommercialSDKCallBack callback3 = AdManager2.callback;
                        if (callback3 != null) {
                            callback3.onRewardVideoClose(AdTypeRegistry.INSTANCE.typeIdOf(placementId));
                        }
                    }
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case -1842536857:
                adType.equals(StringDecoder.decode("", ""));
                return;
            case 1951953708:
                adType.equals(StringDecoder.decode("", ""));
                return;
            default:
                return;
        }
    }

    @Override // ad.api.AdCallback
    public final void onCompleted(String adType) {
        // Only the preloader is told of completion; no callback or loading dismissal follows.
        AdPreloader.handleCommand(adType, placementId, AdEvent.AD_ERROR);
    }
}
