/*
 * Stand-in for AdMob (an ad service, not rebuilt here): an ad request.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** No test device can be added to a request here, so no device is one. */
    public boolean isTestDevice(Context context) {
        return false;
    }
}
