/*
 * Builds a full-screen splash image and later fades it out. The constructor records the latest
 * instance and creates a Handler bound to the calling thread's looper. removeLaunchImage posts its
 * work to that Handler, so it can be called from any thread, and the fade runs on the thread that
 * built the splash.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.cq.games.R;

public class SplashView {

	private static SplashView splashView;
	private static ImageView s_img = null;
	private Activity mActivity = null;

	protected static Handler handler;

	public SplashView(Activity activity) {
		mActivity = activity;
		splashView = this;
		handler = new Handler();
	}
	
	public ImageView createLaunchImage() {
		// Uses the activity of the most recently constructed SplashView.
		s_img = new ImageView(splashView.mActivity);
		s_img.setImageResource(R.drawable.splash);
        s_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return s_img;
	}
	
	public static void removeLaunchImage() {
		if (handler != null) {
			handler.post(new Runnable() {	
				@Override
				public void run() {
					if (s_img != null) {
	                      // Clearing s_img before the animation starts makes any later call a
	                      // no-op, so the fade runs only once.
	                      final ImageView f_img =s_img;
	                      s_img = null;
	                      
	                      Animation alphaAnim =  new AlphaAnimation(1.0f, 0.0f);
	                      alphaAnim.setDuration(500);
	                      alphaAnim.setAnimationListener(new Animation.AnimationListener() {
	  						@Override
	  						public void onAnimationStart(Animation arg0) {}
	  						
	  						@Override
	  						public void onAnimationRepeat(Animation arg0) {}
	  						
	  						@Override
	  						public void onAnimationEnd(Animation arg0) {
	  							// After the 500 ms fade, the view is set to GONE so it stops
	  							// taking space and drawing.
	  							f_img.setVisibility(View.GONE);
	  						}
	  					});
	                      f_img.startAnimation(alphaAnim);
					}
				}
			});
		}
	}
}
