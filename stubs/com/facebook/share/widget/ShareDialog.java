/*
 * Stand-in for Facebook's SDK (sharing, a service not rebuilt here). The share screen is opened
 * for result with the link as its data and the hashtag as EXTRA_HASHTAG.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB02;
    public static final String EXTRA_HASHTAG = "hashtag";

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, data -> new Sharer.Result(), callback);
    }

    public void show(ShareLinkContent content) {
        mActivity.startActivityForResult(new Intent("com.facebook.SHARE", content.getContentUrl())
                .putExtra(EXTRA_HASHTAG, content.getShareHashtag().getHashtag()), REQUEST_CODE);
    }
}
