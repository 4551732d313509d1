/*
 * Stand-in for Google Play's expansion-file service. Google Play hands out an expansion file only
 * after its licence server has checked the app's licence; that server can't be had here, so this
 * stand-in always refuses, as the server does for a copy that is not licensed.
 */
package com.google.android.vending.expansion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ExpansionFileService {
    public static final int RESULT_COMPLETE = 0;
    public static final int RESULT_REFUSED = 1;

    /** Any result but RESULT_COMPLETE and RESULT_REFUSED is a failed download. */
    public interface Listener {
        void onDownloadResult(int result);
    }

    /**
     * Asks for fileName, to be written to destinationPath; the answer reaches the listener on the
     * main looper.
     */
    public static void request(Context context, String base64PublicKey, String fileName, String destinationPath,
            final Listener listener) {
        Log.d("ExpansionFileService", "licence check for " + context.getPackageName() + " refused: " + fileName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadResult(RESULT_REFUSED);
            }
        });
    }
}
