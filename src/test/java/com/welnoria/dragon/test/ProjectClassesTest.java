/*
 * Robolectric tests, built on GameTest's launched Fire activity and its helpers, for the video
 * overlay with its skip button and for the two paths PhoneHelper.restartAPP takes, depending on
 * whether a light sensor is present. Each test calls launch first, then drives the app's static
 * entry points. Results are read back through Robolectric shadows of the window, looper, process,
 * application and alarm manager.
 */
package com.welnoria.dragon.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.dpsc.guopan.R;
import com.welnoria.fire.MyPlatform;
import com.welnoria.fire.VideoView;
import com.welnoria.fire.playvideo;
import com.welnoria.fire.service.killSelfService;
import com.welnoria.fire.utils.PhoneHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

public class ProjectClassesTest extends GameTest {

    /**
     * Looks only at the direct children of the window's decor view and returns the first VideoView
     * found, or null.
     */
    private VideoView videoOnScreen() {
        ViewGroup decor = (ViewGroup) fire.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof VideoView) {
                return (VideoView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void videoOverlayEndsWhenTheVideoCompletesOrIsSkipped() throws Exception {
        launch();
        // Robolectric's MediaPlayer needs media info for each data source. This provider reports
        // every source as 3000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MyPlatform.playVideo("intro.mp4");
        idle();
        assertNotNull(videoOnScreen());
        assertNotNull(fire.getWindow().getDecorView().findViewById(R.id.skipbutton));
        // Advancing the main looper by the full 3000 ms lets playback reach its end. That must
        // remove both views and send pfVideoFinish exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(videoOnScreen());
        assertNull(fire.getWindow().getDecorView().findViewById(R.id.skipbutton));
        assertTrue(playvideo.isVideoFinished());
        assertEquals(1, game().stream().filter("pfVideoFinish"::equals).count());

        MyPlatform.playVideo("intro.mp4");
        idle();
        // No idling follows the click, so the click itself must tear down the overlay and add a
        // second pfVideoFinish.
        fire.getWindow().getDecorView().findViewById(R.id.skipbutton).performClick();
        assertNull(videoOnScreen());
        assertNull(fire.getWindow().getDecorView().findViewById(R.id.skipbutton));
        assertEquals(2, game().stream().filter("pfVideoFinish"::equals).count());

        // The count stays at 2 after 3000 ms, so this name adds no finish, even though the media
        // provider answers for every source.
        MyPlatform.playVideo("no-such-video.mp4");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, game().stream().filter("pfVideoFinish"::equals).count());
    }

    @Test
    public void restartWithoutLightSensorRelaunchesThroughKillSelfService() throws Exception {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric registers no light sensor by default, so this takes the path that kills the
        // process. That path starts killSelfService with the package name and the 500 ms delay as
        // extras.
        PhoneHelper.restartAPP(fire, 500L);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(killSelfService.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getPackageName(), started.getStringExtra("PackageName"));
        assertEquals(500L, started.getLongExtra("Delayed", 0L));

        killSelfService service = Robolectric.buildService(killSelfService.class, started).create().startCommand(0, 1).get();
        // Idling 499 ms and then 1 ms pins the relaunch to the Delayed extra: nothing is started
        // before 500 ms, and the SplashActivity intent is started right at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required when a Service, which has no task of its own, starts
        // an activity.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void restartWithLightSensorSchedulesFire() throws Exception {
        launch();
        SensorManager sensors = (SensorManager) fire.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // With a light sensor registered, restartAPP schedules Fire through AlarmManager instead
        // and starts no service.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        PhoneHelper.restartAPP(fire, 0L);
        AlarmManager alarms = (AlarmManager) fire.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped through its shadow to read the Intent it was
        // created with.
        Intent scheduled = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(Fire.class.getName(), scheduled.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
