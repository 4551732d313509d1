package org.cocos2dx.lua;

import android.os.Bundle;
import android.view.ViewGroup;

import org.cocos2dx.downloader.ObbHelper;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏启动的基类
 */
public class AppActivity extends Cocos2dxActivity {

	/**
	 * DeviceInfo is set first, since the helpers of initThirdSdk read it; the launch image is laid
	 * over the engine's view before the expansion file check, which may finish this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DeviceInfo.init(this).ISAndroidPFullScreen();
		addContentView(new SplashView(this).createLaunchImage(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ObbHelper.init(this);

		initThirdSdk();
	}

	/**
	 * 初始化第三方SDK，由各渠道的子类扩展
	 */
	protected void initThirdSdk() {
	}
}
