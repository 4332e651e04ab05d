/*
 * Single JUnit entry point that runs the whole launch through Launcher under Robolectric, then
 * reports the resumed activity and the game's log lines.
 */
package com.welnoria.dragon.test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (README): mvn -q test -Dtest=Launch. Launches the app and prints the screens
 * that came up and what the game stand-in (libceapon.so) was told.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Fire fire = Launcher.launch().get();
        System.out.println("resumed: " + fire.getLocalClassName());
        // ShadowLog records every android.util.Log call, so this reads back everything logged
        // under the ceapon tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ceapon")) {
            System.out.println("game: " + item.msg);
        }
    }
}
