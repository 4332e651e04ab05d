/*
 * Checks a cold launch end to end. The native library is copied byte for byte into the app's
 * private libs folder, and the version code and name are saved to preferences. The three channel
 * ids reach the game's log, and a wake lock is held while the activity is resumed and released
 * when it pauses.
 */
package com.welnoria.dragon.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;

import com.welnoria.fire.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class AppStartTest extends GameTest {

    @Test
    public void launchReachesResumedFireWithGameLoadedAndChannelIdsPassed() throws Exception {
        launch();
        // The ceapon.dir system property names the folder holding the library that the launch
        // copies.
        File installed = new File(System.getProperty("ceapon.dir"), "libceapon.so");
        File copied = new File(fire.getDir("libs", Context.MODE_PRIVATE), "libceapon.so");
        assertArrayEquals(Files.readAllBytes(installed.toPath()), Files.readAllBytes(copied.toPath()));
        assertEquals(1, SharedPreferencesUtil.getSharedPrefencesData(fire, "versionCode", 0));
        assertEquals("1.0", SharedPreferencesUtil.getSharedPrefencesData(fire, "versionName", ""));
        assertTrue(game().contains("pfSetChannelId 960"));
        assertTrue(game().contains("pfSetHCChannelId quicksdk"));
        assertTrue(game().contains("pfSetFullChannelId 4000001"));

        // The PowerManager shadow hands back the last wake lock created, which is the one the
        // launch took.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        controller.pause();
        assertFalse(wakeLock.isHeld());
    }
}
