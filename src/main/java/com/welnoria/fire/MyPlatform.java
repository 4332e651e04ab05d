/*
 * Connects the Cocos2d-x native game to Android and QuickSDK. The native methods declared here are
 * implemented in C++. The static Java methods are called from native code to start login, payment,
 * voice recording and playback, zip extraction, downloads, log upload and role reporting. initSDK
 * must run first: it stores the Activity in cpGame, which almost every other method uses,
 * registers the QuickSDK notifiers before Sdk.init, and pushes channel, device and path values to
 * native code. SDK callbacks are forwarded to native code, often through Fire.runOnGLThread so
 * they run on the GL thread. Recorder, player and thread state are static fields shared by all
 * calls.
 */
package com.welnoria.fire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.Stack;
import com.welnoria.dragon.test.Fire;
import com.welnoria.fire.utils.LoggerTool;
import com.welnoria.fire.utils.PhoneHelper;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only bridge; the private constructor keeps it from being instantiated.
 */
public class MyPlatform {
    /**
     * Set only by initSDK and null before it, so any method that dereferences it requires initSDK
     * to have run.
     */
    private static Activity cpGame;
    /**
     * Directory for voice clips under the Cocos2d-x writable path. Recording writes here and
     * playback reads from here, so sound file names passed in must be relative to it.
     */
    private static String rootName = Cocos2dxHelper.getCocos2dxWritablePath()
            + "/tmpVoice/";
    /**
     * Full path of the clip being recorded; pfRecordsound sets it and pfsendVoice posts it.
     */
    private static String NewAudioName = "";
    /**
     * The current playback worker; pfPlaysound interrupts it before starting a new one.
     */
    private static Thread playThread = null;
    /**
     * Created lazily by the first pfUnZipFile call and then kept. A Thread can be started only
     * once, so the flag below guards the start call and later calls do not extract again.
     */
    private static Thread unzipThread = null;
    private static boolean unzipThreadIsRun = false;
    /**
     * Single shared player and recorder. Each new use releases or replaces the previous instance
     * through these fields.
     */
    private static MediaPlayer mPlayer = null;
    private static MediaRecorder mRecorder = null;
    /**
     * Starts true. testRecord clears it when the microphone probe fails or no light sensor exists,
     * and isPermissionRecord reports it.
     */
    private static boolean bPermissionRecord = true;
    /**
     * Set on the first successful login and never cleared in this code; it only gates whether the
     * logout callback forwards pfLogout.
     */
    private static boolean isLogin;
    /**
     * Name of the clip currently playing, kept so a newer pfPlaysound call can tell native code
     * the earlier clip has ended.
     */
    private static String soundfilename = "";
    /**
     * Always true here, so the restart dialog uses the localized resource strings whenever all
     * three are found.
     */
    private static boolean isPowerUpdate = true;
    private static int pId;
    private static int aId;
	
    /**
     * Order matters: landscape mode and notifiers are set before Sdk.init so that init and login
     * callbacks already have listeners. Channel values are then pushed, then device and path data,
     * and the microphone is probed. Must be called with the game's Fire activity, because later
     * callbacks cast cpGame to Fire.
     */
    public final static void initSDK(Activity activity) {
		cpGame = activity;
		QuickSDK.getInstance().setIsLandScape(true);
        initQkNotifiers();
		Sdk.getInstance().init(cpGame,"YOUR_QUICKSDK_PRODUCT_CODE","YOUR_QUICKSDK_PRODUCT_KEY");
		
        pfSetChannelId(PlatformConf.CHANNEL_ID);
		String HC_CHANNEL_ID = "";
        // Reads the CHANNEL_CODE manifest meta-data. The value stays empty when the application
        // has no meta-data block or the package lookup throws.
        try {
            ApplicationInfo appInfo = cpGame.getPackageManager()
                    .getApplicationInfo(cpGame.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
				HC_CHANNEL_ID = "";
            } else {
				HC_CHANNEL_ID = appInfo.metaData.getString("CHANNEL_CODE");
			}

        } catch (PackageManager.NameNotFoundException e) {
			
        }
		Log.i("csHCChannelId","===>" + HC_CHANNEL_ID);

        pfSetHCChannelId(HC_CHANNEL_ID);

		pfSetPlatformId(PlatformConf.PLATFORM_ID);
		pfSetExtWritePath(PlatformConf.extWritePath);
		pfSetPackageName(cpGame.getPackageName());
        Log.i("welnoria", "deviceId: " + Stack.getDeviceId());
        // Device id from Stack is logged and then pushed to native code.
        pfSetDeviceId(Stack.getDeviceId());
		pfSetPhoneInfo(PhoneHelper.getPhoneInfo(cpGame));
        Log.i("welnoria", PhoneHelper.getPhoneInfo(cpGame));
		// Probes the microphone once at startup; the result is read later through
		// isPermissionRecord.
		testRecord();
		PhoneHelper.getAPKPath(activity);

        // Sent last because it comes from QuickSDK's extras config rather than PlatformConf.
        pfSetFullChannelId(getFullChannelId());
	}

	/**
	 * TextUtils.isEmpty covers both null and "", so a missing "channelid" extra always yields
	 * PlatformConf.DEFAULT_CHANNELID. Called again on every login and account switch, so the value
	 * reaching native code can change if the extras change.
	 */
	public static String getFullChannelId() {
        Extend extend = Extend.getInstance();

        String channelid = extend.getExtrasConfig("channelid");
        if (TextUtils.isEmpty(channelid)) {
            return PlatformConf.DEFAULT_CHANNELID;
        }
        Log.i("fire", "fullChannelId:" + channelid);

        return channelid;
    }

	
	/**
	 * Intentionally empty; no recorder, player or thread is released here.
	 */
	public final static void destroy() {

	}

	/**
	 * Tells native code a clip is over. It is sent on normal end, on error, when the file is
	 * missing, and when a newer clip interrupts the playing one.
	 */
	public final native static void pfNoticeVoicePlayOver(final String soundFileName);

	public final static void platformPushNotifity(int arg0, String arg1) {
	}

	public final native static void pfSetNetworkIp(final String networkIp);

	public final native static void pfSetTimeZone(final String timeZone);

	public final native static void pfSetPlatformId(final int platformId);

	public final native static void pfSetExtWritePath(final String extWritePath);

	public final native static void pfSetPackageName(final String packageName);

	public final native static void pfSetDeviceId(final String deviceId);

	public final native static void pfSetPhoneInfo(final String phoneInfo);

	public final native static void pfSetAndroidId(final String androidId);

    public final native static void pfSetChannelId(int channelId);

    public final native static void pfSetHCChannelId(String channelName);

    public final native static void pfSetFullChannelId(String channelId);

	public final native static void pfVideoFinish();

	/**
	 * Native login entry, called on the GL thread with the QuickSDK uid and token. Both shown
	 * callers pass 0 for sec.
	 */
	public final native static void pfLoginRequest(String uid, String fullChannelId, String token, int sec);

	public final native static void pfLoginResponse(String result, String token);

	public final static void pfselectGameSever(int arg0) {
	}

	/**
	 * Called from native code. QuickSDK's login UI must start on the main thread, so the call is
	 * posted to the main looper, and the outcome arrives in the LoginNotifier.
	 */
	public final static void pfLoginRequest() {
		// 尝试登陆
		Log.i("fire", "_________pfLoginRequest");

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				User.getInstance().login(cpGame);
			}
		});
	}

    /**
     * Records one second of AMR audio to "<writable>/<10-digit seconds>.amr" to check that the
     * microphone works. A failure in prepare, start or the delayed stop clears bPermissionRecord.
     */
    public final static void testRecord() {
		// 获取文件名
		String fileName = Cocos2dxHelper.getCocos2dxWritablePath() + "/" + getTimestamp()
				+ ".amr";

		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setOutputFile(fileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			try {
				// If prepare fails, recording is unavailable, so the probe returns before start.
				mRecorder.prepare();
			} catch (IOException e) {
				bPermissionRecord = false;
				LoggerTool.i("TimerNotification", "prepare() failed");
				return;
			}
			mRecorder.start();
			LoggerTool.i("welnoria", "prepare() failed12");
			// new Handler() binds to the calling thread's Looper, so this probe must run on a
			// thread that has one, such as the main thread.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// execute the task
					try {
						// MediaRecorder.stop throws when no valid audio was captured, which is
						// treated the same as having no record permission.
						mRecorder.stop();
						mRecorder.release();
						mRecorder = null;
					} catch (Exception e) {
						mRecorder.release();
						mRecorder = null;
						bPermissionRecord = false;
						LoggerTool.i("TimerNotification", "prepare() failed1234");
					}
				}
			}, 1000);
		} catch (Exception e) {
			mRecorder.release();
			mRecorder = null;
			bPermissionRecord = false;
			LoggerTool.i("TimerNotification", "prepare() failed1234");
		}
		// A device without a light sensor is also treated as unable to record, whatever the probe
		// found.
		if (notHasLightSensorManager()) {
			bPermissionRecord = false;
		}
	}

	/**
	 * Voice-busy flag in native code: true while recording or playing, false once that ends.
	 */
	public final native static void pfsetsound(boolean voiceBusy);

	/**
	 * File name of the current recording; pfsendVoice posts it together with NewAudioName.
	 */
	static private String sname;

	/**
	 * Starts recording to rootName + "<pid>-<seconds>.amr"; for example, pid "1001" gives
	 * "1001-<10 digits>.amr". It must be ended by pfStopRecord (discard) or pfsendVoice (send),
	 * and both clear the busy flag set here.
	 */
	public final static void pfRecordsound() {
		LoggerTool.i("TimerNotification", "pfEnterstartTalk::");
        pfsetsound(true);// 设置状态为录音中
		// 获取文件名
		sname = pfGetPid() + "-" + getTimestamp() + ".amr";
		LoggerTool.e("TimerNotification", "pfRecordsound: sname=" + sname);
		LoggerTool.e("TimerNotification", "pfRecordsound: pfGetPid="
				+ pfGetPid());

		NewAudioName = rootName + sname;
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setOutputFile(NewAudioName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			try {
				// A prepare failure is only logged. start then throws IllegalStateException, which
				// the outer catch handles by releasing the recorder.
				mRecorder.prepare();
			} catch (IOException e) {
				LoggerTool.i("TimerNotification", "prepare() failed");
			}
			mRecorder.start();

		} catch (Exception e) {
			// Clearing the field makes the later stop calls skip the recorder; the busy flag stays
			// true until pfStopRecord or pfsendVoice clears it.
			mRecorder.release();
			mRecorder = null;
			LoggerTool.i("TimerNotification", "prepare() failed1234");
		}

		LoggerTool.i("TimerNotification", "pfEnterstartTalk::12");
	}

	public final native static void pfPostSound(String soundFileName, String soundPath);

	/**
	 * Cancels a recording: stops and releases the recorder without posting the file to native
	 * code.
	 */
	public final static void pfStopRecord() {
		LoggerTool.i("fire", "pfStoptalk::");
        pfsetsound(false);// 设置状态为关闭录音
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 刚开始录音就停止时没有录到声音
			}
			mRecorder.release();
			mRecorder = null;
		}
		LoggerTool.i("TimerNotification", "pfStoptalk13::");
	}

	/**
	 * Finishes a recording and hands sname and its path to native code through pfPostSound. A
	 * recording too short for stop to succeed is released and not posted. If mRecorder is already
	 * null, it posts the names from the last pfRecordsound call.
	 */
	public final static void pfsendVoice() {
		LoggerTool.i("TimerNotification", "pfStoptalk::");
        pfsetsound(false);// 设置状态为关闭录音
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 刚开始录音就停止时没有录到声音, 不发送
				mRecorder.release();
				mRecorder = null;
				return;
			}
			mRecorder.release();
			mRecorder = null;
		}
		pfPostSound(sname, NewAudioName);
		LoggerTool.i("TimerNotification", "pfStoptalk13::");
	}

	public final static String pfConvert(String name) {
		if (name == null) {
			name = "";
		}
		Log.e("welnoria", "toconvertname: " + name);
		// 去除所有 Unicode 分隔符(空格等)
		String convertName = name.replaceAll("\\p{Z}+", "");
		Log.e("welnoria", "convertedname: " + convertName);
		return convertName;
	}

	public final native static String pfGetUrl();
	
    /**
     * Returns "" at once and plays rootName + the name on a new thread. Completion is reported
     * through pfNoticeVoicePlayOver and pfsetsound(false). Inside the runnable, soundfilename
     * means the final parameter, not the static field of the same name.
     */
    public final static String pfPlaysound(final String soundfilename) {
		pfsetsound(true);
        LoggerTool.i("TimerNotification", "pfPlaysound::" + soundfilename);
		// Interrupting the old worker wakes it from Thread.sleep, and its catch block then ends
		// that playback. Native code is also told here that the previous clip is over.
		if (playThread != null && playThread.isAlive()) {
			playThread.interrupt();
            LoggerTool.i("TimerNotification", "TZpfPlaysound::1");
			if (!MyPlatform.soundfilename.isEmpty()) {// 通知上一条语音已结束播放
				LoggerTool.i("TimerNotification", "TZpfPlaysound::2");
				pfNoticeVoicePlayOver(MyPlatform.soundfilename);
				LoggerTool.i("TimerNotification", "TZpfPlaysound::3");
			}
		}
		LoggerTool.i("TimerNotification", "TZpfPlaysound::4");
		// Releasing the previous player stops its audio before the field is reused for the new
		// clip.
		if (mPlayer != null) {// 停止并释放上一条语音的播放器
			mPlayer.release();
			mPlayer = null;
		}
		MyPlatform.soundfilename = soundfilename;
		LoggerTool.i("TimerNotification", "TZpfPlaysound::5");
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
                LoggerTool.i("TimerNotification", "TZpfPlaysound::6");
				String audioName = rootName + soundfilename;
				LoggerTool.i("TimerNotification", "TZpfPlaysound::7");
				File f = new File(audioName);
                LoggerTool.i("TimerNotification", "TZpfPlaysound::8");
				// A missing file shows a toast on the UI thread but still reports the clip as over
				// and clears the busy flag, so the game never waits on it.
				if (soundfilename != null && f.exists()) {
                    LoggerTool.i("TimerNotification", "TZpfPlaysound::9");
					mPlayer = new MediaPlayer();
					try {
                        LoggerTool.i("TimerNotification", "TZpfPlaysound::10");
						// Waits 500 ms before and after start, then polls every 100 ms until
						// playback ends. A 3 s clip is therefore reported over roughly 3.5 s or
						// more after this thread starts.
						Thread.sleep(500);
                        LoggerTool.i("TimerNotification", "TZpfPlaysound::11");
						mPlayer.setDataSource(audioName);
                        LoggerTool.i("TimerNotification", "TZpfPlaysound::12");
						mPlayer.prepare();
                        LoggerTool.i("TimerNotification", "TZpfPlaysound::13");
						mPlayer.start();
                        LoggerTool.i("TimerNotification", "TZpfPlaysound::14");
						Thread.sleep(500);
                        LoggerTool.i("TimerNotification", "TZpfPlaysound::15");
						while (mPlayer.isPlaying()) {
                            LoggerTool.i("TimerNotification", "TZpfPlaysound::16");
							Thread.sleep(100);
                            LoggerTool.i("TimerNotification", "TZpfPlaysound::17");
						}
                        LoggerTool.i("TimerNotification", "TZpfPlaysound::18");
						pfNoticeVoicePlayOver(soundfilename);
                        LoggerTool.i("TimerNotification", "TZpfPlaysound::19");
						pfsetsound(false);
                        LoggerTool.i("TimerNotification", "TZpfPlaysound::20");
					} catch (Exception e) {
						e.printStackTrace();
                        LoggerTool.i("TimerNotification", "TZpfPlaysound::21");
						pfNoticeVoicePlayOver(soundfilename);
                        LoggerTool.i("TimerNotification", "TZpfPlaysound::22");
						pfsetsound(false);
                        LoggerTool.i("TimerNotification", "TZpfPlaysound::23");
					}

				} else {
					cpGame.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(cpGame,"尚未下载到语音文件", Toast.LENGTH_LONG).show();
						}
					});
                    LoggerTool.i("TimerNotification", "TZpfPlaysound::24");
					pfNoticeVoicePlayOver(soundfilename);
                    LoggerTool.i("TimerNotification", "TZpfPlaysound::25");
					pfsetsound(false);
                    LoggerTool.i("TimerNotification", "TZpfPlaysound::26");
				}
			}
		});
		LoggerTool.i("TimerNotification", "TZpfPlaysound::27");
		playThread.start();
		LoggerTool.i("TimerNotification", "TZpfPlaysound::28");
		return "";
	}

	public final native static void pfPayResponse(String result);

	public final native static String pfGetUMOrderID();

	public final native static String pfGetPayNotifyId();

	public final native static String pfGetPayGameSign();

	public final native static String pfGetPaySubject();

	/**
	 * price is in whole currency units. Role data is read from native code on the calling thread
	 * before the post, and the order is then built on the main thread for QuickSDK. For example,
	 * 68 gives goods id "jijin2", name "基金", count 68000 and amount 68.0, while 30 gives
	 * "30yuanlibao", "元宝" and 30000. The result arrives in the PayNotifier.
	 */
	static public final void pfPayRequest(final int price) {

		final int serverId = MyPlatform.pfGetServerID();
		final String serverName = MyPlatform.pfGetServerName();
		final String roleName = MyPlatform.pfGetPlayerName();
		final String roleId = MyPlatform.pfGetPid();
		final int level = MyPlatform.pfGetLvl();
		final int vipLv = MyPlatform.pfGetVipLvl();
		final int balance = MyPlatform.pfGetBalance();
		final String partyName = MyPlatform.pfGetGuild();
		final int aid = MyPlatform.pfGetAid();

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					GameRoleInfo gameRoleInfo = new GameRoleInfo();
					gameRoleInfo.setServerID(String.valueOf(serverId));//注意给游服ID 数字的都传递字符串过去
					gameRoleInfo.setServerName(serverName);
					gameRoleInfo.setGameRoleName(roleName);
					gameRoleInfo.setGameRoleID(roleId);
					gameRoleInfo.setGameUserLevel(String.valueOf(level));
					gameRoleInfo.setVipLevel(String.valueOf(vipLv));
					gameRoleInfo.setGameBalance(String.valueOf(balance));
					gameRoleInfo.setPartyName(partyName);
					
					OrderInfo orderInfo = new OrderInfo();
					// The order id is "order_" plus the current milliseconds, so it is unique only
					// while two orders are not created in the same millisecond.
					String orderID = "order_" + System.currentTimeMillis();
					orderInfo.setCpOrderID(orderID);
					orderInfo.setGoodsName(getGoodName(price));
					// For example, price 6 gives a count of 6000.
					orderInfo.setCount(price * 1000);//购买个数
					orderInfo.setAmount(Float.valueOf(price));
					orderInfo.setGoodsID(getGoodId(price));
					// The extras JSON carries aid, pid, channelId and serverId with the order.
					JSONObject jsonObject = new JSONObject();//创建json对象
					jsonObject.put("aid", aid);//将aid存入json
					jsonObject.put("pid", roleId);//将pid存入json
					jsonObject.put("channelId", PlatformConf.CHANNEL_ID);//将channelId存入json
					jsonObject.put("serverId", serverId);//将serverId存入json
					orderInfo.setExtrasParams(jsonObject.toString());

					Payment.getInstance().pay(cpGame,orderInfo,gameRoleInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Prices 40 and 68 map to fixed ids; any other price p maps to "<p>yuanlibao".
	 */
	static public String getGoodId(int price) {
		if (price == 40) {
			return "jijin1";
		} else if (price == 68) {
			return "jijin2";
		}
		return price + "yuanlibao";
	}

	static public String getGoodName(int price) {
		if (price == 40 ||price == 68) {
			return "基金";
		}
		return "元宝";
	}

	public final native static void pfHandleMessageUnzipMapPathName(
			final String pathName);

	public final native static void pfHandleMessageUnZipProgress(final int percent);

	public final native static void pfHandleMessageUnZipFinish(final int result);

	public final native static String pfGetPatchFileName();

	public final native static String pfGetUid();

	/**
	 * Current time in milliseconds cut to its first 10 characters, which gives whole seconds while
	 * the millisecond value has 13 digits; for example, "1234567890123" becomes "1234567890".
	 */
	private static String getTimestamp() {
		long time = new Date().getTime();
		return ("" + time).substring(0, 10);
	}

	/**
	 * Builds the friend list for role reporting from space-separated id strings supplied by native
	 * code. Empty tokens, from double spaces or an empty list ("".split(" ") gives one ""), are
	 * skipped. Enemies get nexusid 7 "黑名单" and friends get nexusid 6 "好友", both with intimacy "0".
	 * For example, enemies "11 12" and no friends give a two-element array.
	 */
	private static String getFriendAndEnemy() {
		JSONArray jsArray = new JSONArray();
		String enemyIds = MyPlatform.pfGetEnemyRoleIdList();
		String friendIds = MyPlatform.pfGetFriendRoleIdList();
		String[] enemy = enemyIds.split(" ");
		String[] friend = friendIds.split(" ");
		try {
			for (int i = 0; i < enemy.length; i++) {
				if (!"".equals(enemy[i])) {
					JSONObject jsObject = new JSONObject();
					jsObject.put("roleid", enemy[i]);
					jsObject.put("intimacy", "0");
					jsObject.put("nexusid", "7");
					jsObject.put("nexusname", "黑名单");// 黑名单 7 好友6
					jsArray.put(jsObject);
				}
			}
			for (int i = 0; i < friend.length; i++) {
				if (!"".equals(friend[i])) {
					JSONObject jsObject = new JSONObject();
					jsObject.put("roleid", friend[i]);
					jsObject.put("intimacy", "0");
					jsObject.put("nexusid", "6");
					jsObject.put("nexusname", "好友");// 黑名单 7 好友6
					jsArray.put(jsObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsArray.toString();
	}

	public final native static void pfSendPicPath(final String picPath);

	public final native static long pfGetLevelChangeTime();

	public final native static String pfGetGuild();

	public final native static String pfGetGuildInfo();

	public final native static String pfGetFriendRoleIdList();

	public final native static String pfGetEnemyRoleIdList();

	public final native static String pfGetPid();

	public final native static String pfGetPlayerName();

	public final native static int pfGetGender();

	public final native static int pfGetJob();

	public final native static String pfGetCreatTime();

	public final native static int pfGetLvl();

	public final native static int pfGetVipLvl();

	public final native static long pfGetCombatNum();

	public final native static int pfGetServerID();

	public final native static String pfGetServerName();

	public final native static int pfGetBalance();

	public final native static int pfGetAid();

	public final native static void pfLogout();

	private MyPlatform() {
	};

	public final native static void pfExit();

	/**
	 * Returns "" at once; a worker thread checks for soFilePath + "libceapon.so", so soFilePath
	 * must end with a separator. It copies the file into the app's private libs directory, deletes
	 * the source, and then shows a restart dialog that cannot be dismissed.
	 */
	public static String pfOnUpdateSoSuccess(final String soFilePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LoggerTool.v("TimerNotification", "LazyBandingLib localPath:"
						+ Cocos2dxHelper.getCocos2dxWritablePath());
				File soFile = new File(soFilePath + "libceapon.so");
				if (!soFile.exists()) {
					LoggerTool.d("TimerNotification", "run: 无so更新");
					return;
				}
				// 将新的so拷贝到私有libs目录, 成功后提示重启游戏
				if (PhoneHelper.copyFile(soFile.getPath(),
						cpGame.getDir("libs", Context.MODE_PRIVATE).getPath()
								+ File.separator + "libceapon.so")) {
					LoggerTool.e("TimerNotification", "run: restartPackage");
					soFile.delete();
					cpGame.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoggerTool.e("TimerNotification", "run: restartPackage");
							// getIdentifier returns 0 for a missing resource, so if any of the
							// three is absent the fallback Chinese texts below are used.
							int titleId = 0;
							int contentId = 0;
							int confirmId = 0;
							try {
								titleId = cpGame.getApplicationContext().getResources()
										.getIdentifier("cyhd_restart_dialog_title", "string",
												cpGame.getPackageName());
								contentId = cpGame.getApplicationContext().getResources()
										.getIdentifier("cyhd_restart_dialog_content", "string",
												cpGame.getPackageName());
								confirmId = cpGame.getApplicationContext().getResources()
										.getIdentifier("cyhd_restart_dialog_confirm", "string",
												cpGame.getPackageName());
							} catch (Exception e) {
								LoggerTool.e("TimerNotification", "run: 获取android资源失败");
							}
							DialogInterface.OnClickListener restartListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									PhoneHelper.restartAPP(cpGame.getApplicationContext(), 0L);
								}
							};
							AlertDialog.Builder builder = new AlertDialog.Builder(cpGame);
							if (titleId != 0 && contentId != 0 && confirmId != 0 && isPowerUpdate) {
								builder.setTitle(titleId).setMessage(contentId)
										.setPositiveButton(confirmId, restartListener);
							} else {
								builder.setTitle("提示")
										.setMessage("版本内容更新,请重新启动游戏")
										.setPositiveButton("确定", restartListener);
							}
							AlertDialog dialog = builder.create();
							// Not cancelable, so the only way out is the restart button.
							dialog.setCancelable(false);
							dialog.show();
						}
					});
				}
			}
		}).start();
		return "";
	}

	/**
	 * Registers all QuickSDK callbacks in one chain; initSDK calls this before Sdk.init.
	 */
	private static void initQkNotifiers() {
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

			@Override
			public void onSuccess() {
				LoggerTool.i("TimerNotification", "初始化成功");


			}

			@Override
			public void onFailed(String code, String msg) {
				LoggerTool.i("TimerNotification", "初始化失败");
			}
		}).setLoginNotifier(new LoginNotifier() {

			@Override
			public void onSuccess(UserInfo user) {
				// A null user is ignored, so no login reaches native code and isLogin is left
				// unchanged.
				if (user != null) {
					LoggerTool.i("TimerNotification", "登陆成功");
					isLogin = true;

					//拿到用户信息
					final String uid = user.getUID();
					final String fullChannelId = getFullChannelId();
					final String token = user.getToken();
					((Fire) cpGame).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							pfLoginRequest(uid, fullChannelId, token, 0);
						}
					});
				}
			}

			@Override
			public void onCancel() {
				LoggerTool.i("TimerNotification", "取消登陆");
			}

			@Override
			public void onFailed(String code, String msg) {
				LoggerTool.i("TimerNotification", "登陆失败");
			}

		}).setLogoutNotifier(new LogoutNotifier() {

			@Override
			public void onSuccess() {
				LoggerTool.i("TimerNotification", "注销成功");
				// pfLogout is forwarded only if a login succeeded earlier in this process.
				if (isLogin) {
					pfLogout();
				}
			}

			@Override
			public void onFailed(String code, String msg) {
				LoggerTool.i("TimerNotification", "注销失败");
			}
		}).setSwitchAccountNotifier(new SwitchAccountNotifier() {

			@Override
			public void onSuccess(final UserInfo user) {
				// 切换账号成功后就通知游戏注销并以新账号重新登录。
				if (user != null) {
					((Fire) cpGame).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							pfLogout();
							pfLoginRequest(user.getUID(), getFullChannelId(),
									user.getToken(), 0);
						}
					});
				}
			}

			@Override
			public void onFailed(String code, String msg) {
				LoggerTool.i("TimerNotification", "切换账号失败");
			}

			@Override
			public void onCancel() {
				LoggerTool.i("TimerNotification", "取消切换账号");
			}
		}).setPayNotifier(new PayNotifier() {

			@Override
			public void onSuccess(String productid, String msg,
					String thirdToken) {
				LoggerTool.i("TimerNotification", "支付成功");
				// Native code gets "1" for success and "0" for both cancel and failure, so it
				// cannot tell the two apart.
				pfPayResponse("1");
			}

			@Override
			public void onCancel(String code) {
				LoggerTool.i("TimerNotification", "支付取消");
				pfPayResponse("0");
			}

			@Override
			public void onFailed(String productid, String msg, String thirdToken) {
				LoggerTool.i("TimerNotification", "支付失败");
				pfPayResponse("0");
			}
		}).setExitNotifier(new ExitNotifier() {

			@Override
			public void onSuccess() {
				// SDK exit confirmation goes straight to native exit handling.
				pfExit();
			}

			@Override
			public void onFailed(String code, String msg) {
				LoggerTool.i("TimerNotification", "退出失败");
			}

		});
	}

	/**
	 * Dispatches numeric operation codes from PlatformConf; unknown codes are ignored. Forced
	 * download exits the game after opening the URL, while optional download keeps it running. The
	 * three role events map to sendGameData types 1, 2 and 3.
	 */
	public final static void pfOperate(int type) {
		switch (type) {
		case PlatformConf.OP_DOWNLOAD:
			openDownload(true);
			break;
		case PlatformConf.OP_EXIT:
			// 退出游戏: 渠道有退出框时使用渠道的, 否则弹出游戏自己的确认框
			if (QuickSDK.getInstance().isShowExitDialog()) {
				cpGame.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Sdk.getInstance().exit(cpGame);
					}
				});
			} else {
				cpGame.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both exit paths run on the UI thread. In the game's own dialog, only
						// "确定" calls pfExit, and "取消" just closes the dialog.
						AlertDialog dialog = new AlertDialog.Builder(cpGame).create();
						dialog.setMessage("是否退出游戏");
						dialog.setTitle("提示");
						dialog.setButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								pfExit();
							}
						});
						dialog.setButton2("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
							}
						});
						dialog.show();
					}
				});
			}
			break;
		case PlatformConf.OP_SEND_LOG:
			sendLog();
			break;
		case PlatformConf.OP_OPTIONAL_DOWNLOAD:
			openDownload(false);
			break;
		case PlatformConf.OP_PATCH_AND_INSTALL_PACKAGE:
			PhoneHelper.patchAndInstallAPK(cpGame);
			break;
		case PlatformConf.OP_INSTALL_PACKAGE_IF_NEEDED:
			PhoneHelper.installAPKIfNeeded(cpGame);
			break;
		case PlatformConf.OP_create_role:
			sendGameData(1);
			break;
		case PlatformConf.OP_enter_game:
			sendGameData(2);
			break;
		case PlatformConf.OP_sendlevel:
			sendGameData(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the role's current state from native code on every call and reports it to QuickSDK;
	 * only type 1 (role creation) sets the final setGameRoleInfo flag to true.
	 */
	private static void sendGameData(int type) {
		// 提交在游戏中的角色统计数据
		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		gameRoleInfo.setServerID(String.valueOf(pfGetServerID()));//注意给游服ID 数字的都传递字符串过去
		gameRoleInfo.setServerName(pfGetServerName());
		gameRoleInfo.setGameRoleName(pfGetPlayerName());
		gameRoleInfo.setGameRoleID(pfGetPid());
		gameRoleInfo.setGameBalance(String.valueOf(pfGetBalance()));
		gameRoleInfo.setVipLevel(String.valueOf(pfGetVipLvl()));
		gameRoleInfo.setGameUserLevel(String.valueOf(pfGetLvl()));
		gameRoleInfo.setPartyName(pfGetGuild());
		gameRoleInfo.setRoleCreateTime(pfGetCreatTime()+"");//获取角色创建的时间
		// Gender code 1 means male; every other value is reported as female.
		if (pfGetGender() == 1) {
			gameRoleInfo.setGameRoleGender("男");
		}else {
			gameRoleInfo.setGameRoleGender("女");
		}
		gameRoleInfo.setGameRolePower(pfGetCombatNum()+"");
		// Guild info must have exactly four space-separated fields: id, name, role id and role
		// name. For example, "12 Alpha 3 Leader" fills all four. Any other count, such as a guild
		// name containing a space, falls back to "无帮派" with empty ids, which overrides the name
		// set from pfGetGuild.
		String guildInfo = pfGetGuildInfo();
		String[] split = guildInfo.split(" ");
		if (split.length == 4) {
			gameRoleInfo.setPartyId(split[0]);
			gameRoleInfo.setPartyName(split[1]);
			gameRoleInfo.setPartyRoleId(split[2]);
			gameRoleInfo.setPartyRoleName(split[3]);
		} else {
			gameRoleInfo.setPartyId("");
			gameRoleInfo.setPartyName("无帮派");
			gameRoleInfo.setPartyRoleId("");
			gameRoleInfo.setPartyRoleName("");
		}
		// Job codes 1, 2 and 3 map to class names; any other code leaves the profession set to the
		// player name it was initialized with.
		int job = pfGetJob();
		String profession = pfGetPlayerName();
		if (job == 1) {
			profession = "战士";
		}else if (job == 2) {
			profession = "法师";
		}else if (job == 3) {
			profession = "道士";
		}
		gameRoleInfo.setProfessionId(job+"");
		gameRoleInfo.setProfession(profession);
		gameRoleInfo.setFriendlist(getFriendAndEnemy());
		if (type == 1) {
			User.getInstance().setGameRoleInfo(cpGame, gameRoleInfo,true);
		}else {
			User.getInstance().setGameRoleInfo(cpGame, gameRoleInfo,false);
		}
		
		
	}

	/**
	 * Tries the stock browser component first. On ActivityNotFoundException it clears the
	 * component so any app that can view the URL handles it; if none can, the second startActivity
	 * throws to the caller. When isReEnter is true the game exits afterward.
	 */
	private final static void openDownload(boolean isReEnter) {
		// 浏览器下载
		String url = MyPlatform.pfGetUrl();
		Uri uri = Uri.parse(url);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);

		intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		try {
			cpGame.startActivity(intent);
		} catch (ActivityNotFoundException e) {// 没有自带浏览器时用系统默认浏览器
			intent.setComponent(null);
			cpGame.startActivity(intent);
		}
		if (isReEnter) {
			MyPlatform.pfExit();
		}
	}

	/**
	 * PUTs the text from getLog to the crash-report endpoint and prints the response. Every error
	 * is printed and swallowed. It does network I/O on the calling thread, which Android rejects
	 * on the main thread.
	 */
	private final static void sendLog() {
		try {
			String url = "http://crash-report.example/fire-ams/report/client/crash";
			URL u = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) u
					.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("PUT");
			OutputStreamWriter osw = new OutputStreamWriter(
					connection.getOutputStream());
			osw.write(getLog());
			osw.flush();

			// Reading the input stream is what completes the request and waits for the server's
			// reply.
			StringBuffer sb = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String temp;
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			osw.close();
			br.close();
			System.out.println(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts with the device info line and then appends the last 500 logcat lines (-d dumps and
	 * exits, -t 500 limits the count, threadtime sets the format). If logcat fails, only the
	 * device info is returned.
	 */
	private final static String getLog() {
		String rtvInfo = PhoneHelper.getPhoneInfo(cpGame) + "\n";
		String temp = null;
		try {
			Process process = Runtime.getRuntime().exec(
					new String[] { "logcat", "-d", "-t", "500", "-v",
							"threadtime" });
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()), 8096);
			// 一行一行的获取日志数据
			temp = bufferedReader.readLine();
			while (temp != null) {
				rtvInfo += temp + "\n";
				temp = bufferedReader.readLine();
			}
			bufferedReader.close();
			process.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rtvInfo;
	}

	/**
	 * True only when the Wi-Fi network info reports connected; mobile data does not count.
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) cpGame
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Opens an image picker. The chosen image comes back to the Activity's onActivityResult under
	 * request code 99.
	 */
	public static void getSendPicPath() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		cpGame.startActivityForResult(intent, 99);
	}

	/**
	 * Hands the Fire activity and the path to playvideo and returns "" at once.
	 */
	public static String playVideo(String path) {
		playvideo.SetActivity((Fire) cpGame);
		playvideo.playVideo(path);
		return "";
	}

	/**
	 * Both battery values are read from static fields on Fire rather than queried here.
	 */
	public static float getBatteryInfo() {
		return Fire.blevel;
	}

	public static boolean isPermissionRecord() {
		return bPermissionRecord;
	}

	public static boolean isBatteryCharging() {
		return Fire.bBatteryCharging;
	}

	/**
	 * Extracts the zip into the directory that contains it, so fileName must contain '/'. The
	 * worker first counts file entries, then reopens the zip and extracts. Progress goes out
	 * through runGLThread_work(1, percent), and the finish goes out as (0, 0) on success or (0, 1)
	 * on failure.
	 */
	public static String pfUnZipFile(final String fileName) {
		if (unzipThread == null) {
			unzipThread = new Thread(new Runnable() {
				@Override
				public void run() {
					LoggerTool.d("TimerNotification", "run: ");
					try {
						System.out.println("unzip:===>" + fileName);
						ZipInputStream Zin = null;
						BufferedInputStream Bin = null;
						FileOutputStream Fout = null;
						BufferedOutputStream Bout = null;
						Zin = new ZipInputStream(new FileInputStream(fileName));
						String unzipDir = fileName.substring(0,
								fileName.lastIndexOf('/'));
						System.out.println("unzip to:===>" + unzipDir);
						ZipEntry entry;

						int total = 0;
						int count = 0;
						int percent;
						try {
							// 先统计文件总数, 用于计算解压进度
							while ((entry = Zin.getNextEntry()) != null) {
								if (!entry.isDirectory()) {
									total += 1;
								}
							}
							Zin.close();
							Zin = new ZipInputStream(new FileInputStream(fileName));
							// Bin buffers Zin. Reads return -1 at the end of each entry, and
							// getNextEntry then moves Zin to the next one.
							Bin = new BufferedInputStream(Zin);
							percent = 0;
							while ((entry = Zin.getNextEntry()) != null) {
								if (!entry.isDirectory()) {
									// Entries that resolve outside unzipDir throw IOException,
									// which aborts the whole extraction and reports failure; files
									// already written are kept.
									File tmp = resolveZipEntry(unzipDir, entry.getName());
									if (!tmp.exists()) {
										File tmpFile = new File(tmp.getParent());
										tmpFile.mkdirs();
									}
									Fout = new FileOutputStream(tmp);
									Bout = new BufferedOutputStream(Fout);
									int b;
									while ((b = Bin.read()) != -1) {
										Bout.write(b);
									}

									Bout.close();
									Fout.close();

									count += 1;
									Thread.sleep(10);
									// Progress is sent only when the whole percentage changes. For
									// example, with 8 files, the third file gives (int)(300/8) =
									// 37. total is at least count here, because this branch only
									// runs for file entries.
									int new_percent = (int) (count * 100.0f / total);
									if (new_percent != percent) {
										percent = new_percent;
										runGLThread_work(1, percent);
									}
								}
							}
							Bin.close();
							Zin.close();
						} catch (IOException e) {
							e.printStackTrace();
							// Failure is posted to the main looper 10 ms later; from there
							// runGLThread_work queues it on the GL thread.
							new Handler(Looper.getMainLooper()).postDelayed(
									new Runnable() {
										@Override
										public void run() {
											runGLThread_work(0, 1);
										}
									}, 10);
							return;
						} catch (InterruptedException e) {
							e.printStackTrace();
							runGLThread_work(0, 1);
							return;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();

						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									@Override
									public void run() {
										runGLThread_work(0, 1);
									}
								}, 10);
						return;
					}

					// Reached only after every entry was written, and reports success.
					MyPlatform.runGLThread_work(0, 0);
				}
			});
		}
		if (!unzipThreadIsRun) {
			unzipThread.start();
			unzipThreadIsRun = true;
		}
		return "";
	}

	/**
	 * Both paths are made canonical, and the target must start with the base path plus a
	 * separator. This also rejects the base itself and sibling paths such as "/data/xy" for base
	 * "/data/x". For example, dir "/data/x" with entry "../y" resolves to "/data/y" and throws.
	 * The returned File is built from the path as given, not the canonical one.
	 */
	private static File resolveZipEntry(String dir, String entryName)
			throws IOException {
		File base = new File(dir).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File target = new File(base, entryName).getCanonicalFile();
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("Zip entry outside target dir: " + entryName);
		}
		return new File(dir, entryName);
	}

	/**
	 * Queues a native unzip notification on the GL thread. nType 0 is finish, with nData as the
	 * result code (0 success, 1 failure), and nType 1 is progress, with nData as the percent.
	 * Other types are ignored.
	 */
	static void runGLThread_work(final int nType, final int nData) {
		((Fire) cpGame).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				switch (nType) {
				case 0:
					pfHandleMessageUnZipFinish(nData);
					break;
				case 1:
					pfHandleMessageUnZipProgress(nData);
					break;
				}
			}
		});
	}

	/**
	 * Returns true when the device has no default light sensor; testRecord uses this to clear
	 * record permission.
	 */
	public static Boolean notHasLightSensorManager() {
		SensorManager sensorManager = (SensorManager) cpGame
				.getApplicationContext()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (sensor == null) {
			return true;
		} else {
			return false;
		}
	}
}
