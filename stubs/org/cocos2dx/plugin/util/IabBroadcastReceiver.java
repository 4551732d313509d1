/*
 * Stand-in for Google Play's in-app billing (see IabHelper): tells its listener of the
 * com.android.vending.billing.PURCHASES_UPDATED broadcast it is registered for.
 */
package org.cocos2dx.plugin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.receivedBroadcast();
    }
}
