/*
 * Decides at startup whether the game's data archive has to be downloaded, unpacked, or is already
 * unpacked, and exposes a flag that other code can poll. The constructor stores the activity in
 * static state, works out the archive name, the download path and the extraction folder, then runs
 * testObb. testObb either sets extractComplete at once, hands over to the downloader activity, or
 * unzips on a background HandlerThread. Every static method reads sInstance or mActivity, so init
 * must run before any of them. extractComplete is volatile because the unzip thread writes it
 * while callers of isExtractCcomplete read it from other threads.
 */
package org.cocos2dx.downloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.cq.games.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class ObbHelper {

	/**
	 * Log标签
	 */
	static final String TAG = "ObbHelper";
	
	/**
	 * 单例模式
	 */
	private static ObbHelper sInstance = null;
	
	/**
	 * 全局Activity
	 */
	private static Activity mActivity = null;
	
	/**
	 * OBB下载到本地后的路径
	 */
	public String FATE_OBB_PATH = "";		// OBB下载到本地后的路径

	/**
	 * OBB文件的名称
	 */
	public String FATE_OBB_Name = "";
	
	/**
	 * OBB文件解压的路径
	 */
	public String FATE_EXT_OBB_PATH = "";	// OBB文件解压的路径

	/**
	 * 是否解压完成
	 */
	public volatile boolean extractComplete = false;
	
	private static String getObbFileName() {
		String _obbName = "";
		try {
			PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			// With versionCode 10006 and package com.example.game, this gives
			// main.10006.com.example.game.obb.
			_obbName = "main." + pi.versionCode + "." + mActivity.getPackageName() + ".obb";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		
		// Stays "" if the package lookup throws.
		return _obbName;
	}
	
	/**
	 * Points into the app's OBB directory (or, when the system gives none, the folder that
	 * obbFileIsExists searches), which is created first when missing so the downloader has a place
	 * to write.
	 */
	private static String getVirtualObbFileFullpath() {
		File fob = mActivity.getObbDir();
		if (fob == null) {
			// Used only when getObbDir returns null. It is the same folder that obbFileIsExists
			// lists.
			fob = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + mActivity.getPackageName());
		}
		if (!fob.exists()) {
			fob.mkdirs();
		}
		
        String _path = fob.getPath() + "/" + getObbFileName();
        Log.d(TAG, _path);
        
        return _path;
	}
	
	public ObbHelper(Activity activity) {
		// testObb at the end of the constructor reads sInstance, so it must be set here. The
		// assignment in init only happens after the constructor returns.
		sInstance = this;
		mActivity = activity;
		
		FATE_OBB_Name = getObbFileName();
		FATE_OBB_PATH = getVirtualObbFileFullpath();
		// The unpacked content goes under the Cocos2d-x writable path, separate from the archive
		// in the OBB folder.
		FATE_EXT_OBB_PATH = Cocos2dxHelper.getCocos2dxWritablePath()+"/obb";
		
		testObb();
	}

	public static ObbHelper init(Activity activity) {
		sInstance = new ObbHelper(activity);

		return sInstance;
	}

	public static ObbHelper getInstance() {
		return sInstance;
	}
	
	/** 是否使用OBB
    * 由构建配置中的use_google_obb决定，为"true"时使用google obb
    **/
   public static int isUseObb() {
	   	int is_use_obb = 0;
	   	
	   	// Only the exact string "true" enables the archive path. The result is an int, 1 or 0, not
	   	// a boolean.
	   	if (BuildConfig.use_google_obb.equals("true")) {
			is_use_obb = 1;	// google obb
	   	}

		return is_use_obb;
   }
   
    public static void startDownloadObb() {
    	Log.d(TAG, "testObb start download");
    	
    	// 删除不完整的Obb
    	File fob_tmp = new File(sInstance.FATE_OBB_PATH);
    	// Removes any partial archive so the downloader starts from nothing. If the file is
    	// absent, delFile returns false and that result is ignored.
    	delFile(fob_tmp);

		Intent intent = new Intent(mActivity, ObbDownloaderActivity.class);
		mActivity.startActivity(intent);
		// Finishing the current activity leaves the downloader activity as the one that continues.
		// This also runs on the unzip thread when extraction does not validate.
		mActivity.finish();
    }
	
	/**
	 *  判断是否需要使用OBB，如果是的话根据OBB文件是否存在决定是否其下载OBB或解压OBB
	 */
	public static void testObb() {
		Log.d(TAG, "testObb " + isUseObb());
		
		if (isUseObb() == 1) {

	    	// Checking the extracted folder first lets a past extraction skip both the download
	    	// and a new unzip.
	    	if (isObbFolderCorrect()) {
	    		sInstance.extractComplete = true;
	    		return;
	    	}

			if (!obbFileIsExists()) {
				// obb文件不存在,下载cocos obb, 下载完成后会启动解压obb
				startDownloadObb();
				return;
			}
			
			// obb文件存在，进行解压cocos obb
			unZipObb();

		} else {
			// 版本不使用obb
			sInstance.extractComplete = true;
			return;
		}
	}
   
   public static boolean obbFileIsExists() {
   		boolean success = false;

		// Lists a fixed external-storage path, which can differ from the getObbDir path used by
		// getVirtualObbFileFullpath.
		String pathToOBB = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/obb/" + Cocos2dxActivity.getContext().getPackageName();
		File obbfile = new File(pathToOBB);

		File[] files = obbfile.listFiles( new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
		    return name.equals(sInstance.FATE_OBB_Name);
		}
		});
		// Matches by name only, with no size or content check. A missing folder makes listFiles
		// return null, so the result is false.
		if ( files != null && files.length > 0 ) {
			// file found.
			success = true;
		}

		return success;
	}

	public static boolean isObbFolderCorrect() {
		// Extraction counts as valid only when the res subfolder holds an entry with exactly the
		// archive's own file name.
		String pathToOBBRes = sInstance.FATE_EXT_OBB_PATH + "/res";
		File obbfile = new File(pathToOBBRes);
		File[] files = obbfile.listFiles( new FilenameFilter() {
	            @Override
	            public boolean accept(File dir, String name) {
	                return name.equals(sInstance.FATE_OBB_Name);
	            }
	     });

		boolean success = false;

		if ( files != null && files.length > 0 ) {
			// file found.
			success = true;
		}

		return success;
	}
	
	// 递归删除文件夹/文件
    static boolean delFile(File file) {
        boolean result = true;
        
        // Returns false for a path that does not exist.
        if (!file.exists()) {
            return false;
        } else {
            // Children are deleted first because File.delete fails on a non-empty directory. Their
            // results are ignored, so the return value reflects only this top-level delete.
            if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    delFile(f);
                }
            }
            result = file.delete();
        }
        
        return result;
    }
	
	public static void unZip(File file, String unZipDir) throws RuntimeException {
	    if (!file.exists()) {
	      throw new RuntimeException(file.getPath() + "所指文件不存在");
	    }
	    ZipFile zf = null;
	    try {
	      zf = new ZipFile(file);
	      // 用于确保解压的文件不会落在目标目录之外
	      String destPrefix = new File(unZipDir).getCanonicalPath() + File.separator;
	      Enumeration<? extends ZipEntry> entries = zf.entries();
	      while (entries.hasMoreElements()) {
	        ZipEntry entry = entries.nextElement();
	        if (entry.isDirectory()) {
	          String dirstr = unZipDir + "/" + entry.getName();
	          File dir = new File(dirstr);
	          // Entries whose canonical path would fall outside unZipDir are skipped silently,
	          // with no error.
	          if (!dir.getCanonicalPath().startsWith(destPrefix)) {
	            continue;
	          }
	          dir.mkdirs();
	          continue;
	        } else {
	        File target = new File(unZipDir + "/" + entry.getName());
	        if (!target.getCanonicalPath().startsWith(destPrefix)) {
	          continue;
	        }
	        //If the parent directory does not exist, create
	        if (!target.getParentFile().exists()) {
	          target.getParentFile().mkdirs();
	         }
	          target.createNewFile();
	          try (InputStream is = zf.getInputStream(entry);
	              FileOutputStream fos = new FileOutputStream(target)) {
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = is.read(buf)) != -1) {
	              fos.write(buf, 0, len);
	            }
	          }
	        }
	      }
	    } catch (Exception e) {
	  	Log.e(TAG, e.getMessage());
	      // Any failure, including one in the middle of the archive, is logged and rethrown
	      // wrapped. Files already written stay on disk.
	      throw new RuntimeException("unzip error from ZipUtils", e);
	    } finally {
	      if (zf != null) {
	        try {
	          zf.close();
	        } catch (IOException e1) {
	          Log.e(TAG, e1.getMessage());
	          e1.printStackTrace();
	        }
	      }
	    }
	}

	
	public static void unZipObb() {
		// A new single-use thread is started on each call. The handler quits its looper once the
		// one job is done.
		HandlerThread thread = new HandlerThread("upxadobb");
		thread.start();

		Handler workHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					long start = System.currentTimeMillis();
					try {
					// 解压前，先删除obb目录
						File fob = new File(sInstance.FATE_EXT_OBB_PATH);
						// Clears the old extraction so files left from a previous archive cannot
						// remain.
						delFile(fob);

						File copiedFile = new File(sInstance.FATE_OBB_PATH);
						unZip(copiedFile, sInstance.FATE_EXT_OBB_PATH);
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage());
						ex.printStackTrace();
					}
					
					long finish = System.currentTimeMillis();
					long timeConsumed = finish - start;
					Log.d(TAG, "unZip finish，cost:" + timeConsumed + " ms");
					
					if (isObbFolderCorrect()) {
						sInstance.extractComplete = true;
					} else {
						startDownloadObb();
					}
					getLooper().quitSafely();
					break;
				}
			}
		};
		// 启动解压线程。
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = "B";
		workHandler.sendMessage(msg);
	}
	
	public static int isExtractCcomplete() {
		// Returns 1 or 0 rather than a boolean.
		return sInstance.extractComplete ? 1 : 0;
	}
}
