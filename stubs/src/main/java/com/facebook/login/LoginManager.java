/**
 * Stand-in for Facebook's LoginManager: a login starts an activity for result with REQUEST_CODE. The result, handed to
 * the CallbackManager, reports RESULT_OK with the user's id and name (and optional picture url) as extras: onSuccess
 * with a new current AccessToken; RESULT_CANCELED: onCancel; anything else, or no user id: onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public final class LoginManager {

    /** Facebook-style request code of the login activity. */
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_USER_NAME = "com.facebook.login.USER_NAME";
    public static final String EXTRA_PICTURE_URL = "com.facebook.login.PICTURE_URL";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                permissions == null ? new ArrayList<>() : new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            if (resultCode != Activity.RESULT_OK || userId == null || userId.isEmpty()) {
                callback.onError(new FacebookException("Login failed, result code " + resultCode));
                return;
            }
            AccessToken token = new AccessToken(userId, data.getStringExtra(EXTRA_USER_NAME),
                    data.getStringExtra(EXTRA_PICTURE_URL));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
    }
}
