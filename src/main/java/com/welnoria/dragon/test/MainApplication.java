/*
 * At process start, after the superclass setup, checks whether the installed app is newer than the
 * version saved in shared preferences; if so it copies libceapon.so from the native library
 * directory into the private libs directory that Fire.loadGameCode loads, then saves the installed
 * versionName and versionCode.
 */
package com.welnoria.dragon.test;

import android.content.Context;

import com.welnoria.fire.utils.PhoneHelper;
import com.welnoria.fire.utils.SharedPreferencesUtil;
import com.quicksdk.QuickSdkApplication;

import java.io.File;

public class MainApplication extends QuickSdkApplication {
	private final static String TAG = "MainApplication";
	
	@Override
	public void onCreate() {
		super.onCreate();
		loadLibrary();
	}

	public void loadLibrary() {
		if (checkAppUpdate()) { // newest version
			File apk = new File(getApplicationInfo().nativeLibraryDir
					+ File.separator + "libceapon.so");
			File so = new File(getDir("libs", Context.MODE_PRIVATE).getPath()
					+ File.separator + "libceapon.so");
			if (apk.exists())
				PhoneHelper.copyFile(apk.getPath(), so.getPath());
			SharedPreferencesUtil.setDataSharedPrefences(
					getApplicationContext(), "versionName",
					PhoneHelper.getAppVersionName(getApplicationContext()));
			SharedPreferencesUtil.setDataSharedPrefences(
					getApplicationContext(), "versionCode",
					PhoneHelper.getAppVersionCode(getApplicationContext()));
		}
	}
	
	/**
	 * With a stored default of 0, any positive installed code counts as newer on a first run.
	 * Equal codes compare name segments as integers: 1.2.10 against 1.2.9 gives true, identical
	 * names give false, and an empty name, a longer installed name or all compared segments equal
	 * give true. A non-numeric segment makes Integer.parseInt throw.
	 */
	private boolean checkAppUpdate() {
		int newestVersionCode = PhoneHelper.getAppVersionCode(getApplicationContext());
		int runningVerCode = SharedPreferencesUtil.getSharedPrefencesData(
				getApplicationContext(), "versionCode", 0);
		
		if (newestVersionCode > runningVerCode) {
			return true;
		} else if (newestVersionCode < runningVerCode) {
			return false;
		} else if (newestVersionCode == runningVerCode) {
			String newestVersionName=PhoneHelper.getAppVersionName(getApplicationContext());
			String runningVerName = SharedPreferencesUtil
					.getSharedPrefencesData(getApplicationContext(),
							"versionName", "");
	    	if(newestVersionName.equals(runningVerName))
	    		return false;			
	    	if(!"".equals(newestVersionName) && !"".equals(runningVerName)) {				
				String[] nver=newestVersionName.split("\\.");
				String[] rver=runningVerName.split("\\.");
				if(nver.length > rver.length ) return true;
				for(int i=0; i<nver.length; i++) {
					if(Integer.parseInt(nver[i]) != Integer.parseInt(rver[i]) ) {
						return Integer.parseInt(nver[i]) > Integer.parseInt(rver[i]);
					}
				}
			}	    	
		}
		return true;
	}
}
