/** Stand-in for the Facebook SDK entry point: remembers that it was initialized and reports back on the main looper. */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

public final class FacebookSdk {

    /** Told once the SDK is initialized. */
    public interface InitializeCallback {
        void onInitialized();
    }

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Objects.requireNonNull(context, "context");
        initialized = true;
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        sdkInitialize(context);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onInitialized);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
