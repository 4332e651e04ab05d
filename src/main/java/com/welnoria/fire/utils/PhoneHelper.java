/*
 * Gathers device and app facts for the running app, reads manifest meta-data, and drives a
 * self-update that rebuilds an APK from a patch and hands it to the system installer. The update
 * path runs patchAndInstallAPK on a worker thread, calling native patch, then
 * isSignedLikeInstalledApp, then installAPK; at the next launch installAPKIfNeeded can offer the
 * same new.apk again if it is newer and signed the same way. The static cpGame activity is shared
 * state: initPhoneHelper or patchAndInstallAPK must set it before hideBottomUIMenu or isHideBottom
 * are called, or those throw a NullPointerException. restartAPP ends the current process after
 * arranging a relaunch.
 */
package com.welnoria.fire.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;

import com.Stack;
import com.welnoria.dragon.test.Fire;
import com.welnoria.fire.MyPlatform;
import com.welnoria.fire.PlatformConf;
import com.welnoria.fire.service.killSelfService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

public final class PhoneHelper {

    
    /**
     * Activity shared by the update thread and the system-bar methods; it is only replaced, never
     * cleared, so it keeps the last activity passed in.
     */
    private static Activity cpGame;

    public static void initPhoneHelper(Activity cpgame) {
        cpGame = cpgame;
    }

    /**
     * true表示是模拟器，返回false不一定不是，否则是手机
     */
    public static boolean isEmulator(Context context) {
        String imei = Stack.getDeviceId(); // 获取设备的唯一标识，为null或全0时视为模拟器
        if(imei == null || imei.equals("000000000000000")){
            return true;
        }
        return false;
    }

    /**
     * @description 从当前应用的配置文件中获取int类型的值
     * 
     */
    public static String getMetaValueTypeInt(Context context, String metaKey) {
        String metaValue = null;
        // A null context or key gives null without touching the package manager.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = null != appInfo ? appInfo.metaData : null;
            if (null != metaData) {
                // Bundle.getInt yields 0 when the key is absent or not an int, so a missing key
                // returns "0" rather than null; null comes back only when the app has no meta-data
                // at all or the package lookup fails.
                metaValue = String.valueOf(metaData.getInt(metaKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }

    /**
     * @description 从当前应用的配置文件中获取字符串类型的值
     * 
     */
    public static String getMetaValueTypeString(Context context, String metaKey) {
        String metaValue = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = null != appInfo ? appInfo.metaData : null;
            if (null != metaData) {
                // Bundle.getString yields null for a missing key and also for a value the manifest
                // stored as a number, so numeric meta-data must be read with getMetaValueTypeInt
                // instead.
                metaValue = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }


    /**
     * 收集手机相关信息并以字符串返回
     * 
     * @param ctx 获得手机相关信息（型号、版本、包名、系统版本等）
     */
    public static String getPhoneInfo(Activity ctx) {
        // Builds a query-string-like text, for example "model=X&availmemory=1.50
        // GB&versionName=1.0&versionCode=3&BOARD=...", with one "&name=value" pair appended per
        // Build field.
        String m_phoneInfo 
                = "model=" + Build.MODEL;
        m_phoneInfo += 
                "&availmemory=" + getAvailMemory(ctx);
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is written as the literal text "null" so the pair is still
                // present.
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                m_phoneInfo += "&versionName=" + versionName;
                m_phoneInfo += "&versionCode=" + versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LoggerTool.e("welnoria", "an error occured when collect package info."
                    + e);
        }
        
        // Reflection walks every field Build declares, so the output grows with whatever the
        // platform defines; field.get(null) reads static values.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // A field whose value is null makes toString throw; the catch below skips just
                // that field and the loop carries on with the rest.
                m_phoneInfo += "&"+field.getName() + "=" + field.get(null).toString();
                LoggerTool.d("welnoria", field.getName() + " : "
                        + field.get(null));
            } catch (Exception e) {
                LoggerTool.e("welnoria",
                        "an error occured when collect crash info." + e);
            }
        }
        return m_phoneInfo;
    }




    /**
     * 获取APK程序安装路径
     * 
     * @param ctx 上下文
     */
    public static String getAPKPath(Activity ctx) {
        try{
            String packName = ctx.getPackageName();
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(packName, 0);
            // publicSourceDir is the installed APK file, used as the base that the patch is
            // applied to.
            return appInfo.publicSourceDir;
        } catch(Exception e) {
            e.printStackTrace();
        }
        // An empty string marks failure; installAPK treats an empty path as nothing to install.
        return "";
    }

    /**
     * 获得内存的使用情况
     * 
     * @param ctx 上下文
     */
    public static String getAvailMemory(Activity ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // formatFileSize turns the raw byte count into a readable size such as "1.50 GB" for the
        // report.
        return Formatter.formatFileSize(ctx.getBaseContext(), mi.availMem);
    }


    public static void patchAndInstallAPK(Activity act) {
        // 开线程合并apk,并执行安装流程
        cpGame = act;
        // Checked after assignment, so this only fires when the caller passes a null activity.
        if (cpGame == null) {
            LoggerTool.e("welnoria", "patchAndInstallAPK, cpGame = null!");
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // 路径
                String appPackageName = cpGame.getPackageName();
                // The work files live under PlatformConf.extWritePath plus the package name, the
                // same folder installAPKIfNeeded later looks in for new.apk.
                String sdcardPath = PlatformConf.extWritePath + appPackageName + "/";
                String oldApkPath = getAPKPath(act);
                String newApkPath = sdcardPath + "new.apk";
                String filePatch = sdcardPath + MyPlatform.pfGetPatchFileName();

                LoggerTool.i("welnoria", "patch start");
                // The native call writes newApkPath from the old APK and the patch file; only a
                // return of 0 counts as success, and any other value stops the update.
                int flag = patch(oldApkPath, newApkPath, filePatch);
                if (flag == 0) {
                    LoggerTool.i("welnoria", "patch end");
                    // Rejecting a rebuilt APK whose package or signatures differ from the
                    // installed app stops before deleting or installing; new.apk stays on disk,
                    // and installAPKIfNeeded repeats the same check so it will not install it
                    // later either.
                    if (!isSignedLikeInstalledApp(cpGame, newApkPath)) {
                        LoggerTool.e("welnoria", "new apk signature does not match installed app");
                        return;
                    }
                    try {
                        LoggerTool.i("welnoria-oldapk-path", oldApkPath);
                        File file = new File(oldApkPath);
                        // A failed delete is only logged and installation still goes ahead.
                        if(file.delete()){
                            LoggerTool.i("welnoria", "delete oldapk file success...");
                        }else{
                            LoggerTool.i("welnoria", "delete oldapk file failed ...");
                        }
                    }catch(Exception e){
                        LoggerTool.i("welnoria-file delete error", e.getMessage());
                    }
                } else {
                    LoggerTool.i("welnoria", "patch failed");
                    return;
                }

                LoggerTool.i("welnoria", "installAPK start");

                installAPK(cpGame, newApkPath);
                LoggerTool.i("welnoria", "installAPK end");
            }
        });
        t.start();
    }


    private static native int patch(String oldfile, String newfile, String patchfile);

    /**
     * Returns true only when the archive parses, has at least one signature, names this app's
     * package, and its signature set equals the installed one; any exception gives false.
     */
    private static boolean isSignedLikeInstalledApp(Context ctx, String apkPath) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !ctx.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed == null || installed.signatures == null) {
                return false;
            }
            // Comparing as sets ignores order and duplicates, so two signers listed in a different
            // order still match, but an extra or missing signer does not.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            LoggerTool.e("welnoria", "signature check error: " + e);
            return false;
        }
    }

    /**
     * 安装APK
     *
     * @param filePath apk文件存放的路径
     */
    private static void installAPK(Activity act, String filePath) {
        // An empty path, such as the failure value from getAPKPath, ends the call without starting
        // any activity.
        if(act == null || filePath.isEmpty()) {

            return ;
        }
        File apkFile = new File(filePath);
        if (apkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + filePath),
                    "application/vnd.android.package-archive");
            LoggerTool.e("welnoria", "start action_view");
            LoggerTool.e("welnoria", "apkUrl: " + filePath);
            // NEW_TASK lets the installer screen start in its own task from whatever activity is
            // passed in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            act.startActivity(intent);
        } else {
            LoggerTool.e("welnoria", "installAPK, apk not exists: " + filePath);
        }
    }

    /**
     * 在安装新下载且完成合并的apk前,所执行的操作
     */
    public static void installAPKIfNeeded(Activity ct) {
        // 游戏启动时: 有合并好且更新的安装包就安装, 否则跳过
        String newApkPath = PlatformConf.extWritePath + ct.getPackageName() + "/new.apk";
        // With no new.apk left from an earlier patch, startup continues without prompting.
        if (!new File(newApkPath).exists()) {
            return;
        }
        PackageInfo waiting = ct.getPackageManager().getPackageArchiveInfo(newApkPath, 0);
        // The installer opens only for a waiting APK whose versionCode is higher than the running
        // one; since getAppVersionCode returns 0 on failure, any parsable archive with a positive
        // version passes that part of the test.
        if (waiting != null && waiting.versionCode > getAppVersionCode(ct)
                && isSignedLikeInstalledApp(ct, newApkPath)) {
            installAPK(ct, newApkPath);
        }
    }

    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File oldfile = new File(oldPath);
            // A missing source is only logged here; the FileInputStream below then throws and the
            // method returns false.
            if (!oldfile.exists()) {
                LoggerTool.v("ContentValues", oldfile.getAbsolutePath() + " is not fond!");
            }
            FileInputStream inStream = new FileInputStream(oldfile); // 读入原文件


            File newfile = new File(newPath);
            LoggerTool.v("ContentValues", "### " + newfile.getAbsolutePath() + " is not exists");
            // The destination is removed first so the copy always starts from an empty file.
            if (newfile.exists()) newfile.delete();
            FileOutputStream fs = new FileOutputStream(newfile);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            // The whole source is gathered in memory and written in one go, so memory use equals
            // the file size.
            while ((count = inStream.read(data)) != -1) {
                buffer.write(data, 0, count);
            }
            fs.write(buffer.toByteArray());
            buffer.close();
            fs.close();
            inStream.close();
            LoggerTool.v("ContentValues", "### System.load start");

            LoggerTool.v("ContentValues", "### System.load End");
            return true;

        } catch (Exception e) {
            LoggerTool.v("ContentValues", "Exception   " + e.getMessage());
            e.printStackTrace();
            LoggerTool.e("ContentValues", "copyFile faile form " + oldPath + " to " + newPath);
            return false;
        }
    }

    public static void restartAPP(Context context,long Delayed){
        // Which relaunch route is taken depends only on MyPlatform.notHasLightSensorManager; the
        // Delayed value is passed on only in the first branch.
        if (MyPlatform.notHasLightSensorManager()){
            // killSelfService receives the package name, the delay and state "start" so it can
            // start the app again after this process is killed.
            Intent intentService = new Intent(context,killSelfService.class);
            intentService.putExtra("PackageName",context.getPackageName());
            intentService.putExtra("Delayed",Delayed);
            intentService.putExtra("state","start");
            context.startService(intentService);
            android.os.Process.killProcess(android.os.Process.myPid());
        }else {
            Intent restartIntent = new Intent(context.getApplicationContext(), Fire.class);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            LoggerTool.e("ContentValues", "onClick: restartIntent");
            // FLAG_CANCEL_CURRENT replaces any pending restart intent with request code 0, so
            // repeated calls leave a single scheduled relaunch.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The alarm fires at the current wall-clock time, so Fire is launched right after the
            // process kills itself on the next line.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * 获取当前应用的versionCode
     */
    public static int getAppVersionCode(Context context){
        // 0 is returned when the package lookup fails, which callers comparing versions see as
        // older than any real build.
        int versionCode = 0;
        String pkName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkName, 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LoggerTool.e("ContentValues", "getAppVersionCode: 获取VersionCode failed");
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前应用的versionName
     */
    public static String getAppVersionName(Context context){
        // An empty string is returned when the lookup fails, though a package without a
        // versionName can still yield null.
        String versionName = "";
        String pkName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LoggerTool.e("ContentValues", "getAppVersionCode: 获取VersionName failed");
            e.printStackTrace();
        }
        return versionName;
    }

    @SuppressLint("NewApi")
    public static void  hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏

        cpGame.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // System-bar visibility must be changed on the UI thread, which is why the work is
                // posted through runOnUiThread.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    View decorView = PhoneHelper.cpGame.getWindow().getDecorView();
                    // HIDE_NAVIGATION and FULLSCREEN hide both bars, the LAYOUT flags keep the
                    // content laid out as if the bars were gone so it does not jump, and
                    // IMMERSIVE_STICKY brings the bars back briefly on a swipe and hides them
                    // again by itself.
                    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(uiOptions);
                    PhoneHelper.cpGame.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            }
        });
    }

    /**
     * 判断是否隐藏底部状态栏
     */
    @SuppressLint("NewApi")
    public static boolean isHideBottom()
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            int flag = cpGame.getWindow().getDecorView().getSystemUiVisibility();
            // Only the HIDE_NAVIGATION bit is tested, so the status bar's state does not affect
            // the result.
            return (flag & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) > 0;
        }
        return false;
    }
}
