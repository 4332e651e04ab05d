/*
 * Once the splash ends, starts Fire and finishes itself so Back from the game skips the splash;
 * the background is white.
 */
package com.welnoria.dragon.test;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {

	@Override
	public void onSplashStop() {
		Intent intent=new Intent(SplashActivity.this,Fire.class);
		startActivity(intent);
		SplashActivity.this.finish();
	}

	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}
}
