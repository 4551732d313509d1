/*
 * Stand-in for Facebook's SDK (sharing, a service not rebuilt here): a link to share, with its
 * hashtag. The share screen shows no description, so the builder drops it.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final Uri mContentUrl;
    private final ShareHashtag mShareHashtag;

    private ShareLinkContent(Builder builder) {
        mContentUrl = builder.mContentUrl;
        mShareHashtag = builder.mShareHashtag;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public ShareHashtag getShareHashtag() {
        return mShareHashtag;
    }

    public static class Builder {
        private Uri mContentUrl;
        private ShareHashtag mShareHashtag;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            mShareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
