package ad.event;

import ad.api.AdCallback;
import ad.api.AdTask;
import app.core.AdEvent;
import com.example.ad_lib.sdk.WCommercialSDKCallBack;
import util.StringDecoder;

public final class AdEventReporter implements AdCallback {
    public final String placementId;

    public AdEventReporter(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public final void reportAdLoad() {
        AdPreloader.logEvent(placementId, placementId, AdEvent.LOAD, null, null, null, 56);
    }

    @Override
    public final void reportAdRequest(String adType) {
        AdPreloader.logEvent(adType, placementId, AdEvent.REQUEST, null, null, null, 56);
    }

    @Override
    public final void dispatchShowEvent(String adType) {
        if (adType == null) {
            return;
        }
        switch (adType.hashCode()) {
            case -2130463047:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback = AdManager2.sdkCallback;
                    if (callback != null) {
                        callback.onInterstitialShow(AdTypeRegistry.INSTANCE.typeIdOf(placementId));
                    }
                    AdPreloader.logEvent(adType, placementId, AdEvent.SHOW, null, null, null, 56);
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case -1999289321:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    AdPreloader.logEvent(adType, placementId, AdEvent.SHOW, null, null, null, 56);
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case -1880997073:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback2 = AdManager2.sdkCallback;
                    if (callback2 != null) {
                        callback2.onRewardVideoShow(AdTypeRegistry.INSTANCE.typeIdOf(placementId));
                    }
                    AdPreloader.logEvent(adType, placementId, AdEvent.SHOW, null, null, null, 56);
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case -1842536857:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    AdPreloader.logEvent(adType, placementId, AdEvent.SHOW, null, null, null, 56);
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case 1951953708:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback3 = AdManager2.sdkCallback;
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
    public final void reportBannerLoaded(AdTask adTask, Float value) {
        AdPreloader.logEvent(placementId, placementId, AdEvent.BANNER_LOADED, value, null, null, 48);
    }

    @Override
    public final void reportLoadResult(Integer errorCode, String message, Float value) {
        AdPreloader.logEvent(placementId, placementId, AdEvent.LOAD_SUCCESS);
        AdPreloader.logEvent(placementId, placementId, AdEvent.LOAD_FAILURE);
    }

    @Override // ad.api.AdCallback
    public final void reportShowFailure(Integer errorCode, String message, String adType) {
        AdPreloader.logEvent(adType, placementId, AdEvent.SHOW_FAILURE, null, errorCode, message, 8);
        if (adType == null) {
            return;
        }
        switch (adType.hashCode()) {
            case -2130463047:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback = AdManager2.sdkCallback;
                    if (callback != null) {
                        callback.onInterstitialShowFail(message, AdTypeRegistry.INSTANCE.typeIdOf(placementId));
                    }
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case -1999289321:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case -1880997073:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback2 = AdManager2.sdkCallback;
                    if (callback2 != null) {
                        callback2.onRewardVideoShowFail(message, AdTypeRegistry.INSTANCE.typeIdOf(placementId));
                    }
                    AdManager2.postDismissLoading();
                    return;
                }
                return;
            case 1951953708:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback3 = AdManager2.sdkCallback;
                    if (callback3 != null) {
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
    public final void dispatchCloseEvent(boolean completed, String adType) {
        AdPreloader.logEvent(adType, placementId, AdEvent.CLOSE, null, null, null, 56);
        if (adType == null) {
            return;
        }
        switch (adType.hashCode()) {
            case -2130463047:
                if (adType.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack callback = AdManager2.sdkCallback;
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
                    if (completed) {
                        WCommercialSDKCallBack callback2 = AdManager2.sdkCallback;
                        if (callback2 != null) {
                            callback2.onRewardVideoFinish(AdTypeRegistry.INSTANCE.typeIdOf(placementId));
                        }
                    } else {
                        WCommercialSDKCallBack callback3 = AdManager2.sdkCallback;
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
    public final void reportAdError(String adType) {
        AdPreloader.logEvent(adType, placementId, AdEvent.AD_ERROR, null, null, null, 56);
    }
}
