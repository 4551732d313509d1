/*
 * Stand-in for the cocos2d-x engine's activity (a whole engine, not rebuilt here): no renderer and
 * no Lua VM. It shows a plain FrameLayout where the engine's GL view would be and keeps the running
 * activity for getContext().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(new FrameLayout(this));
    }
}
