/*
 * Walks the app through launch. start builds an activity from an explicit intent and brings it to
 * resumed. launch calls start for the manifest's launcher activity, idles the main looper past the
 * splash delay, and then calls start again for the activity the splash started.
 */
package com.welnoria.dragon.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quicksdk.QuickSdkSplashActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches the app as Android does, with Robolectric as the host: the Application (created by
 * Robolectric), the manifest's launcher activity, its splash running out, and the screen it starts
 * brought up to resumed. Prints each screen that comes up.
 */
final class Launcher {

    private Launcher() {
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
        // The class name comes from the intent's component, so the intent must be explicit. The
        // cast is unchecked, and T is whatever the caller expects.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        System.out.println("screen up: " + screen.getSimpleName());
        return controller;
    }

    static ActivityController<Fire> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        // The splash posts onSplashStop on the main looper with a delay of SPLASH_MILLIS, so
        // idling exactly that long runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QuickSdkSplashActivity.SPLASH_MILLIS));
        System.out.println("splash finished: " + splash.isFinishing());
        return start(shadowOf(splash).getNextStartedActivity());
    }
}
