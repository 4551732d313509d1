/*
 * Stand-in for Facebook's SDK (a sign-in service, not rebuilt here). The login screen is opened
 * for result; a RESULT_OK carries the user id as EXTRA_USER_ID, whose token becomes the current one.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB01;
    public static final String EXTRA_USER_ID = "user_id";

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, data -> {
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra(EXTRA_USER_ID)));
            return new LoginResult(AccessToken.getCurrentAccessToken());
        }, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
