/*
 * Stand-in for Facebook's SDK (a sign-in service, not rebuilt here): the signed-in user's token.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrentAccessToken = null;

    private final String mUserId;

    public AccessToken(String userId) {
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
