/**
 * Stand-in for Facebook's share dialog: show starts an activity for result with REQUEST_CODE carrying the link and
 * quote. The result, handed to the CallbackManager: RESULT_OK is onSuccess, RESULT_CANCELED onCancel, else onError.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    /** Request code of the share activity. */
    public static final int REQUEST_CODE = 0xface + 1;
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_CONTENT_URL = "com.facebook.share.CONTENT_URL";
    public static final String EXTRA_QUOTE = "com.facebook.share.QUOTE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Share failed, result code " + resultCode));
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content.getContentUrl() != null) {
            intent.putExtra(EXTRA_CONTENT_URL, content.getContentUrl().toString());
        }
        intent.putExtra(EXTRA_QUOTE, content.getQuote());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
