/*
 * Hosts the Cocos2d-x game: before the engine starts it loads every native library in the app's
 * private libs directory, then sets up immersive full screen, a full wake lock and two battery
 * receivers whose results sit in public static fields. Lifecycle, intent, result and permission
 * callbacks are forwarded to ActivityLifecycle and, for most of them, to the Sdk singleton. An
 * instance launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes inside onCreate without doInit,
 * so wakeLock stays null and later callbacks check it first.
 */
package com.welnoria.dragon.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.welnoria.fire.MyPlatform;
import com.welnoria.fire.utils.ActivityLifecycle;
import com.welnoria.fire.utils.LoggerTool;
import com.welnoria.fire.utils.PhoneHelper;
import com.quicksdk.Sdk;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Fire extends Cocos2dxActivity {

	private static final String TAG = "Cocos2dxActivity";
    /**
     * Static receiver that only tracks whether the battery is charging. Any status other than
     * CHARGING, including FULL, clears bBatteryCharging.
     */
    private static BroadcastReceiver chargingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
					BatteryManager.BATTERY_STATUS_UNKNOWN);
			if (state == BatteryManager.BATTERY_STATUS_CHARGING)
				bBatteryCharging = true;
			else
				bBatteryCharging = false;
		}
	};
    private static boolean isLogin = false;
	/**
	 * Starts false until the first ACTION_BATTERY_CHANGED broadcast; that broadcast is sticky, so
	 * registering in onCreate delivers the current status at once.
	 */
	public static boolean bBatteryCharging = false;
	/**
	 * Battery charge as a fraction written by BatteryReceiver; the initial 1 makes it read as full
	 * before any broadcast arrives.
	 */
	public static float blevel=1;
    private static BatteryReceiver batteryReceiver;
    private PowerManager powerManager = null;
    /**
     * Made by doInit, acquired in onResume and released in onPause, so the screen is held on only
     * while the game is in front.
     */
    private PowerManager.WakeLock wakeLock = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate, so any library MainApplication copied into the private libs
    	// directory is loaded before the superclass sets up the engine.
    	loadGameCode();
        super.onCreate(savedInstanceState);
        LoggerTool.i(TAG, "onCreate");
        PhoneHelper.initPhoneHelper(this);
        hideBottomUIMenu();
        Intent i = getIntent();
        // When the launch only brought an existing task to the front, this extra instance finishes
        // before doInit, receiver registration, ActivityLifecycle and Sdk setup.
        if ((i.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
        	LoggerTool.i(TAG, "if: true");
        	finish();
        	return;
        }
		doInit();
		
	    copySoLibrary();

	    //注册广播接收器
	    batteryReceiver = new BatteryReceiver(); 
	    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
	    registerReceiver(batteryReceiver, filter);
	    registerReceiver(chargingReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		 
		ActivityLifecycle.onCreate(this);
		Sdk.getInstance().onCreate(this);
    }

	/**
	 * On API 12 to 18 it passes View.GONE to the decor view; from KitKat on it hides navigation
	 * and status bars in sticky immersive mode, where a swipe shows them only briefly. API 11 and
	 * below are left untouched.
	 */
	protected void hideBottomUIMenu() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
    
    /**
     * Both extras are read as ints and divided as floats: level 45 with scale 100 gives blevel
     * 0.45. A missing level counts as 0 and a missing scale as 100.
     */
    class BatteryReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) { 
        	String  action = intent.getAction();
        	if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
        		float level=intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
        		float scale=intent.getIntExtra(BatteryManager.EXTRA_SCALE , 100);
        		blevel=level/scale;
        		LoggerTool.i("welnoria", "level/(float)scale:"+blevel);
        	}
            
        }  
        
    } 
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        LoggerTool.i(TAG, "onCreateView");
    	
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB 565 colour buffer without alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
    
    //-----------------运营sdk-----------------------------------//
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		ActivityLifecycle.onNewIntent(intent);
		LoggerTool.i(TAG, "onNewIntent");

		setIntent(intent);
		Sdk.getInstance().onNewIntent(intent);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
	    // Request 99 is treated as an image pick whose content Uri is resolved to a file path
	    // through the MediaStore DATA column. A null result intent, or a null cursor after the
	    // toast, returns before the forwarding at the end, so ActivityLifecycle and Sdk never see
	    // that result.
	    if (requestCode == 99) {
	        if (data == null) {
	            return;
	        }
	        Uri selectedImage = data.getData();
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };

	        Cursor cursor = getContentResolver().query(selectedImage,
	                filePathColumn, null, null, null);
	        if (cursor == null) {
	            Toast.makeText(getApplicationContext(), "请选择本地图片", Toast.LENGTH_SHORT).show();
	            return;
	        }
	        int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
	        cursor.moveToFirst();
	        final String img_path = cursor.getString(columnIndex);
	        cursor.close();
	        LoggerTool.e("img_path=>",img_path);
	        // After 1000 ms on the main looper the path is queued onto the GL thread, so
	        // MyPlatform receives it there rather than on the UI thread.
	        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnGLThread(new Runnable() {

						@Override
						public void run() {
							MyPlatform.pfSendPicPath(img_path);
						}
					});				
				}
			}, 1000);
	    }
		ActivityLifecycle.onActivityResult(this, requestCode, resultCode, data);
		Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		LoggerTool.i("welnoria", "onResume");
		hideBottomUIMenu();
		
		super.onResume();

		// Wake locks are reference counted by default, so this acquire must stay paired with the
		// release in onPause.
		if(wakeLock != null) {
			wakeLock.acquire();
		}
		
		ActivityLifecycle.onResume(this);
		Sdk.getInstance().onResume(this);
	}
	
	@Override
	protected void onPause() {
		LoggerTool.i("welnoria", "onPause");
		super.onPause();

		if(wakeLock != null) {
			wakeLock.release();
		}
		ActivityLifecycle.onPause(this);
		Sdk.getInstance().onPause(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LoggerTool.i("welnoria", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		ActivityLifecycle.onConfigurationChanged(this, newConfig);
	}
	
	@Override
	protected void onStop() {

		super.onStop();
		
		ActivityLifecycle.onStop(this);
		Sdk.getInstance().onStop(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityLifecycle.onStart(this);
		Sdk.getInstance().onStart(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		ActivityLifecycle.onRestart(this);
		Sdk.getInstance().onRestart(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		ActivityLifecycle.onBackPressed(this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		ActivityLifecycle.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
	@Override
    protected void onDestroy() {
		LoggerTool.i("welnoria", "onDestroy");
        super.onDestroy();
        // doInit makes the wake lock just before the receivers are registered; an instance brought
        // to front finished in onCreate without either.
        if (wakeLock != null) {
            unregisterReceiver(chargingReceiver);
            unregisterReceiver(batteryReceiver);
        }
        MyPlatform.destroy();
        ActivityLifecycle.onDestroy(this);
        Sdk.getInstance().onDestroy(this);
       
    }
	
    /**
     * Routes the volume keys to the music stream and creates the wake lock without acquiring it,
     * since onResume does that, then starts MyPlatform.
     */
    private void doInit() {
    	LoggerTool.i("welnoria", "doInit");
    	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

    	MyPlatform.initSDK(this);
    	LoggerTool.i("welnoria", "doInit end");
    }
    
    /**
     * Loads every file in the directory with System.load, whatever its name, in listFiles order.
     * getDir creates the directory when absent, so on a first run nothing loads.
     */
    private void loadGameCode() {
		File filesdir = getDir("libs", Context.MODE_PRIVATE);
		File files[] = filesdir.listFiles();
		for (int i = 0; i < files.length; i++) {
			LoggerTool.e(TAG, "#:" + files[i].getAbsolutePath());
			System.load(files[i].getAbsolutePath());
		}
	}
    
    // Returns true when libceapon.so is missing from the native library dir
    public boolean copySoLibrary()
    {
    	// Nothing is copied here; it only checks the APK's extracted native library directory, the
    	// same source MainApplication.loadLibrary copies from.
    	String nativeLibraryDir = getApplicationInfo().nativeLibraryDir;
    	File soFile = new File(nativeLibraryDir + File.separator +"libceapon.so");
    	return !soFile.exists();
    }
}
