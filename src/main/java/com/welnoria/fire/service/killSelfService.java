/*
 * Relaunches an app after a delay. onStartCommand reads the package name and the delay in
 * milliseconds from the intent and posts a task on handler. That task starts the package's launch
 * activity in a new task, then stops the service.
 */
package com.welnoria.fire.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.welnoria.fire.utils.LoggerTool;

/**
 * Runs in its own process, so it outlives the game's process that PhoneHelper.restartAPP kills.
 * After "Delayed" milliseconds it starts the launch activity of "PackageName" again and stops.
 */
public class killSelfService extends Service {

    private final Handler handler = new Handler();

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        final String packageName = intent.getStringExtra("PackageName");
        // A missing Delayed extra means 0, so the restart runs on the next pass of the looper.
        long delayed = intent.getLongExtra("Delayed", 0L);
        LoggerTool.i("killSelfService", "restart " + packageName + " in " + delayed + " ms");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity; the service then just stops.
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launch);
                }
                stopSelf();
            }
        }, delayed);
        // The system won't recreate the service if its process dies before the posted task runs.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
