/*
 * Exposes four native boolean checks that each take a Context and a string; they are implemented
 * in a native library that is loaded once, when the class is first initialized.
 */
package com.example.ad_lib.sdk;

import decoder.StringDecoder;

import android.content.Context;

public class FoolTools {
    public static native boolean isCute(Context context, String str);

    public static native boolean isFool(Context context, String str);

    public static native boolean isGarbage(Context context, String str);

    public static native boolean isYou(Context context, String str);

    static {
        System.loadLibrary(StringDecoder.decode("", ""));
    }
}
