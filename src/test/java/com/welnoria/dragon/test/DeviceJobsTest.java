/*
 * Covers the device jobs the game hands to MyPlatform: voice recording, sending and playback,
 * picking an image, unzipping a pack with progress, and tracking battery state. Results are read
 * from what the game is told under the ceapon tag, from MyPlatform's static fields through
 * reflection, and from Robolectric shadows. Background work is waited on with await, which
 * advances the main looper in 10 ms steps while real time passes.
 */
package com.welnoria.dragon.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.welnoria.fire.MyPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DeviceJobsTest extends GameTest {

    /**
     * Counts the logged messages that equal msg exactly; used where the same message is told more
     * than once.
     */
    private static long count(List<String> told, String msg) {
        return told.stream().filter(msg::equals).count();
    }

    @Test
    public void voiceProbePassesWithLightSensorAndPreparedRecorder() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before launch because the recording probe runs during launch; one
        // second of looper time lets the probe finish.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(MyPlatform.isPermissionRecord());
    }

    @Test
    public void voiceRecordStopAndSend() throws Exception {
        launch();
        // Without a light sensor, the probe leaves isPermissionRecord false, even though launch()
        // set it to true beforehand.
        assertFalse(MyPlatform.isPermissionRecord());

        // Recording tells the game pfsetsound true. A plain stop tells it false, releases the
        // recorder and sends nothing.
        MyPlatform.pfRecordsound();
        assertEquals("pfsetsound true", last("ceapon", "pfsetsound"));
        MediaRecorder recorder = ReflectionHelpers.getStaticField(MyPlatform.class, "mRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        MyPlatform.pfStopRecord();
        assertEquals("pfsetsound false", last("ceapon", "pfsetsound"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(last("ceapon", "pfPostSound"));

        MyPlatform.pfRecordsound();
        recorder = ReflectionHelpers.getStaticField(MyPlatform.class, "mRecorder");
        // Playing a voice while recording and then joining playThread ensures the playback thread
        // has ended before the send.
        MyPlatform.pfPlaysound("missing.amr");
        ReflectionHelpers.<Thread>getStaticField(MyPlatform.class, "playThread").join();
        MyPlatform.pfsendVoice();
        // The post reads "pfPostSound <name> <path>". The name is role id 10001, a hyphen, ten
        // digits and .amr; the path is the recorder's own output file under tmpVoice.
        String[] post = last("ceapon", "pfPostSound").split(" ");
        assertTrue(post[1], post[1].matches("10001-\\d{10}\\.amr"));
        assertEquals(Cocos2dxHelper.getCocos2dxWritablePath() + "/tmpVoice/" + post[1], post[2]);
        assertEquals(post[2], shadowOf(recorder).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        List<String> told = game();
        // pfsetsound false comes just before pfPostSound, so sending ends the recording before the
        // file is posted.
        assertEquals("pfsetsound false", told.get(told.size() - 2));
    }

    /** A recorder stopped before it captured any audio, as MediaRecorder.stop then throws. */
    @Implements(MediaRecorder.class)
    public static class ShadowSilentMediaRecorder extends ShadowMediaRecorder {
        /**
         * Every stop() throws, so both pfStopRecord and pfsendVoice run into the failure.
         */
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = ShadowSilentMediaRecorder.class)
    public void recordingStoppedBeforeAnyAudioIsReleasedAndNotSent() throws Exception {
        launch();
        MyPlatform.pfRecordsound();
        MediaRecorder recorder = ReflectionHelpers.getStaticField(MyPlatform.class, "mRecorder");
        MyPlatform.pfStopRecord();
        // The recorder is released even when stop throws. The send path also releases it, tells
        // the game pfsetsound false and posts nothing.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        MyPlatform.pfRecordsound();
        recorder = ReflectionHelpers.getStaticField(MyPlatform.class, "mRecorder");
        MyPlatform.pfsendVoice();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals("pfsetsound false", last("ceapon", "pfsetsound"));
        assertNull(last("ceapon", "pfPostSound"));
    }

    @Test
    public void voicePlayTellsTheGameWhenPlaybackIsOverOrInterrupted() throws Exception {
        launch();
        File voice = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/tmpVoice/10001-1700000000.amr");
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), new byte[] {1});
        // Every media source reports a 300 ms duration and prepares with no delay, so playback can
        // finish within a few steps of await.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));

        MyPlatform.pfPlaysound(voice.getName());
        awaitGame("pfNoticeVoicePlayOver " + voice.getName());
        await(() -> "pfsetsound false".equals(last("ceapon", "pfsetsound")));
        assertTrue(log("TimerNotification").contains("TZpfPlaysound::18")); // played to its end

        // These baseline counts let the checks below look only at what the second and third plays
        // add.
        long ended = count(game(), "pfsetsound false");
        int logged = log("TimerNotification").size();
        MyPlatform.pfPlaysound(voice.getName());
        // Waits up to 500 × 10 ms of real time for the TZpfPlaysound::16 entry, searching only the
        // entries logged after this play began.
        for (int i = 0; i < 500 && !log("TimerNotification").subList(logged, log("TimerNotification").size())
                .contains("TZpfPlaysound::16"); i++) {
            Thread.sleep(10); // the main looper stands still, so the voice keeps playing
        }
        // mPlayer still holds the second play's player. Starting another file must end that
        // player, which its END state shows.
        MediaPlayer playing = ReflectionHelpers.getStaticField(MyPlatform.class, "mPlayer");
        File next = new File(voice.getParentFile(), "10001-1700000001.amr");
        Files.copy(voice.toPath(), next.toPath());
        MyPlatform.pfPlaysound(next.getName());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        // Each of the two playback threads tells the game pfsetsound false once when it ends.
        await(() -> count(game(), "pfsetsound false") == ended + 2); // both playback threads ended
        // These counts include the notice from the first, uninterrupted playback.
        assertEquals(3, count(game(), "pfNoticeVoicePlayOver " + voice.getName()));
        assertEquals(1, count(game(), "pfNoticeVoicePlayOver " + next.getName()));
    }

    @Test
    public void missingVoiceFileShowsToastAndStillEndsPlayback() throws Exception {
        launch();
        // A missing file still announces the end of playback and pfsetsound false. The toast is
        // posted to the main looper, so idle() runs it before the check.
        MyPlatform.pfPlaysound("missing.amr");
        awaitGame("pfNoticeVoicePlayOver missing.amr");
        await(() -> "pfsetsound false".equals(last("ceapon", "pfsetsound")));
        idle();
        assertEquals("尚未下载到语音文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedImagePathReachesTheGameASecondLater() throws Exception {
        launch();
        MyPlatform.getSendPicPath();
        ShadowActivity.IntentForResult pick = shadowOf(fire).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(99, pick.requestCode);

        Uri image = Uri.parse("content://gallery.test/images/7");
        MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        rows.addRow(new Object[] {"/sdcard/DCIM/7.jpg"});
        // The resolver shadow takes a BaseCursor, so this one forwards the calls used for the path
        // lookup to a MatrixCursor holding one DATA row.
        shadowOf(fire.getContentResolver()).setCursor(image, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return rows.getColumnIndexOrThrow(column);
            }

            @Override
            public boolean moveToFirst() {
                return rows.moveToFirst();
            }

            @Override
            public String getString(int column) {
                return rows.getString(column);
            }

            @Override
            public void close() {
                rows.close();
            }
        });
        shadowOf(fire).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // Nothing has been sent at 999 ms and the path arrives at 1000 ms, so the game receives
        // the path exactly one second after the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(last("ceapon", "pfSendPicPath"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("pfSendPicPath /sdcard/DCIM/7.jpg", last("ceapon", "pfSendPicPath"));
    }

    @Test
    public void imagePickerWithoutDataOrWithUnknownUriSendsNothing() throws Exception {
        launch();
        MyPlatform.getSendPicPath();
        ShadowActivity.IntentForResult pick = shadowOf(fire).getNextStartedActivityForResult();
        // A result without data is ignored silently. A URI the resolver doesn't know shows a
        // toast, and two seconds later still nothing has been sent.
        shadowOf(fire).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getLatestToast());
        shadowOf(fire).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nothing.here/1")));
        assertEquals("请选择本地图片", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(last("ceapon", "pfSendPicPath"));
    }

    /**
     * Writes pack.zip inside dir with the entries in order. Names ending in / become directory
     * entries without content; every other entry holds its own name as UTF-8, so extracted files
     * can be checked by their content.
     */
    private static File zip(File dir, String... entries) throws Exception {
        dir.mkdirs();
        File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(name.getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void unzipExtractsEveryFileNextToTheZipWithRisingProgress() throws Exception {
        launch();
        File dir = new File(fire.getFilesDir(), "res");
        // Four file entries give progress steps of 25 each (100 / 4), and the directory entry
        // maps/ adds no step. The nested folders one and two are created for their files.
        MyPlatform.pfUnZipFile(zip(dir, "a.txt", "maps/", "maps/one/b.txt", "maps/two/c.txt", "d.txt").getPath());
        awaitGame("pfHandleMessageUnZipFinish 0");
        List<String> progress = new ArrayList<>();
        for (String msg : game()) {
            if (msg.startsWith("pfHandleMessageUnZipProgress ")) {
                progress.add(msg.substring("pfHandleMessageUnZipProgress ".length()));
            }
        }
        assertEquals(List.of("25", "50", "75", "100"), progress);
        assertEquals("maps/one/b.txt", new String(Files.readAllBytes(new File(dir, "maps/one/b.txt").toPath()),
                StandardCharsets.UTF_8));
        assertTrue(new File(dir, "maps/two/c.txt").isFile());
        assertTrue(new File(dir, "d.txt").isFile());
        assertFalse(game().contains("pfHandleMessageUnZipFinish 1"));
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheFolder() throws Exception {
        launch();
        File dir = new File(fire.getFilesDir(), "res");
        // ../evil.txt would resolve to the files folder, one level above res. The unzip reports
        // failure with 1 and writes nothing there.
        MyPlatform.pfUnZipFile(zip(dir, "../evil.txt").getPath());
        awaitGame("pfHandleMessageUnZipFinish 1");
        assertFalse(game().contains("pfHandleMessageUnZipFinish 0"));
        assertFalse(new File(fire.getFilesDir(), "evil.txt").exists());
    }

    @Test
    public void unzipOfAMissingZipReportsFailure() throws Exception {
        launch();
        // No zip exists at this path, and the failure is reported as 1, never as 0.
        MyPlatform.pfUnZipFile(fire.getFilesDir() + "/res/pack.zip");
        awaitGame("pfHandleMessageUnZipFinish 1");
        assertFalse(game().contains("pfHandleMessageUnZipFinish 0"));
    }

    @Test
    public void batteryLevelAndChargingFollowTheBroadcasts() throws Exception {
        launch();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Launch registers two receivers for ACTION_BATTERY_CHANGED.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(battery).size());
        // Level 45 on a scale of 100 gives 0.45, and status CHARGING counts as charging.
        fire.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals(0.45f, MyPlatform.getBatteryInfo(), 1e-6);
        assertTrue(MyPlatform.isBatteryCharging());

        // The same intent is reused, so level and scale stay and only the status changes; FULL
        // does not count as charging.
        fire.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        idle();
        assertFalse(MyPlatform.isBatteryCharging());

        Intent again = new Intent(fire.getIntent()).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // A second Fire started with FLAG_ACTIVITY_BROUGHT_TO_FRONT is already finishing after
        // create, and destroying it leaves the first one's receivers in place. Only destroying the
        // first removes both.
        ActivityController<Fire> broughtToFront = Robolectric.buildActivity(Fire.class, again).create();
        assertTrue(broughtToFront.get().isFinishing());
        broughtToFront.destroy();
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(battery).size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(battery).size());
    }
}
