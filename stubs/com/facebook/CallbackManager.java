/*
 * Stand-in for Facebook's SDK (a sign-in service, not rebuilt here): hands the result of the
 * login or share screen to the callback registered for its request code: RESULT_OK -> onSuccess,
 * RESULT_CANCELED -> onCancel, anything else -> onError.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, BiConsumer<Integer, Intent>> mCallbacks = new HashMap<>();

    /** successResult turns the screen's result data into what onSuccess gets. */
    public <RESULT> void registerCallback(int requestCode, Function<Intent, RESULT> successResult,
            FacebookCallback<RESULT> callback) {
        mCallbacks.put(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(successResult.apply(data));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Result code " + resultCode));
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.accept(resultCode, data);
        return true;
    }
}
