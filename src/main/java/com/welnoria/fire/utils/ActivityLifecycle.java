/*
 * Static hooks, one per activity event, that log the event under the tag ActivityLifecycle and do
 * nothing more. Most log the activity's local class name and the others log what the event
 * carries. None keeps state, so the calls may come in any order.
 */
package com.welnoria.fire.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Lifecycle hooks that Fire calls on each event. Nothing is registered here: each event is logged.
 */
public final class ActivityLifecycle {

    private static final String TAG = "ActivityLifecycle";

    private ActivityLifecycle() {
    }

    public static void onCreate(Activity activity) {
        LoggerTool.i(TAG, "onCreate " + activity.getLocalClassName());
    }

    public static void onNewIntent(Intent intent) {
        // Logs the whole intent through its toString, which includes its action and component.
        LoggerTool.i(TAG, "onNewIntent " + intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the two codes are logged; the result data is ignored.
        LoggerTool.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onResume(Activity activity) {
        LoggerTool.i(TAG, "onResume " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        LoggerTool.i(TAG, "onPause " + activity.getLocalClassName());
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Logs the new configuration rather than the activity's name.
        LoggerTool.i(TAG, "onConfigurationChanged " + newConfig);
    }

    public static void onStop(Activity activity) {
        LoggerTool.i(TAG, "onStop " + activity.getLocalClassName());
    }

    public static void onStart(Activity activity) {
        LoggerTool.i(TAG, "onStart " + activity.getLocalClassName());
    }

    public static void onRestart(Activity activity) {
        LoggerTool.i(TAG, "onRestart " + activity.getLocalClassName());
    }

    public static void onBackPressed(Activity activity) {
        LoggerTool.i(TAG, "onBackPressed " + activity.getLocalClassName());
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
            String[] permissions, int[] grantResults) {
        // Only the request code is logged; the permission names and grant results are not.
        LoggerTool.i(TAG, "onRequestPermissionsResult " + requestCode);
    }

    public static void onDestroy(Activity activity) {
        LoggerTool.i(TAG, "onDestroy " + activity.getLocalClassName());
    }
}
