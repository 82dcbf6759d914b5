/** Stand-in for AppLovin's SDK entry point: the mediation debugger is only logged, nothing is shown. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk(stand-in)", "the mediation debugger would show here; a stand-in shows nothing");
    }
}
