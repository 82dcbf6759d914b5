/*
 * Sends Adjust events through one shared instance. It logs when AdManager2 reports Adjust as not
 * ready, and it logs each event it sends in serialized form.
 */
package com.example.ad_lib.sdk;

import decoder.StringDecoder;

import ad.event.AdManager2;

import app.core.FbInfoSerializer;
import app.core.AppLog;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public final class AdjustTrackUtils {
    public static final AdjustTrackUtils INSTANCE = new AdjustTrackUtils();

    private AdjustTrackUtils() {
    }

    public final void trackEvent(AdjustEvent adjustEvent) {
        Application application = AdManager2.getApplication();
        // Readiness only affects logging, and the event is still passed to Adjust when this check
        // fails.
        if (!AdManager2.isAdjustReady()) {
            AppLog.log(StringDecoder.decode("", ""));
        }
        // A null event is logged and returned from before it reaches Adjust.
        if (adjustEvent == null) {
            AppLog.log(StringDecoder.decode("", ""));
            return;
        }
        Adjust.trackEvent(adjustEvent);
        AppLog.log(StringDecoder.decode("", "") + FbInfoSerializer.serialize(adjustEvent));
    }
}
