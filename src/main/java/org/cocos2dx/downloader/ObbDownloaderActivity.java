package org.cocos2dx.downloader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cq.games.BuildConfig;
import com.cq.games.R;
import com.google.android.vending.expansion.ExpansionFileService;

/**
 * Fetches the main expansion file that ObbHelper names into its FATE_OBB_PATH, showing what it is
 * doing in one line of text. When the file is complete the game starts again, and its ObbHelper
 * unzips the file.
 */
public class ObbDownloaderActivity extends Activity implements ExpansionFileService.Listener {

	private TextView mStatusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mStatusText = new TextView(this);
		mStatusText.setText(R.string.obb_downloading);
		setContentView(mStatusText);

		ObbHelper obb = ObbHelper.getInstance();
		ExpansionFileService.request(this, BuildConfig.gp_base64, obb.FATE_OBB_Name, obb.FATE_OBB_PATH, this);
	}

	@Override
	public void onDownloadResult(int result) {
		if (result == ExpansionFileService.RESULT_COMPLETE) {
			startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
			finish();
		} else if (result == ExpansionFileService.RESULT_REFUSED) {
			mStatusText.setText(R.string.obb_unlicensed);
		} else {
			mStatusText.setText(R.string.obb_failed);
		}
	}
}
