/*
 * Shared base of the app tests, run under Robolectric. Each test calls launch() to start Fire,
 * then reads what happened from the log shadow. game() holds the messages under the ceapon tag,
 * last() picks the newest one with a given prefix, and idle() and await() move the main looper
 * forward. Answers set with gameAnswers are cleared after every test.
 */
package com.welnoria.dragon.test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnoria.fire.MyPlatform;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Tests that run the app from its start, with the game stand-in loaded. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * The launched activity's controller and instance; launch() sets them, and tests use them to
     * drive the lifecycle.
     */
    ActivityController<Fire> controller;
    Fire fire;
    /**
     * The system property keys set during this test, which forgetAnswers clears.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Launches the app. Android starts each run in a new process, while Robolectric keeps static
     * fields across the tests of one sandbox: MyPlatform's per-run statics get a new process's values.
     */
    Fire launch() throws Exception {
        ReflectionHelpers.setStaticField(MyPlatform.class, "bPermissionRecord", true);
        ReflectionHelpers.setStaticField(MyPlatform.class, "isLogin", false);
        ReflectionHelpers.setStaticField(MyPlatform.class, "unzipThread", null);
        ReflectionHelpers.setStaticField(MyPlatform.class, "unzipThreadIsRun", false);
        controller = Launcher.launch();
        // rootName points voice files at tmpVoice under the writable path, the folder the voice
        // tests write to and check.
        ReflectionHelpers.setStaticField(MyPlatform.class, "rootName",
                Cocos2dxHelper.getCocos2dxWritablePath() + "/tmpVoice/");
        return fire = controller.get();
    }

    /** Makes the game stand-in answer the call with the value, for this test. */
    void gameAnswers(String call, String value) {
        answers.add("ceapon." + call);
        // Each key is remembered so forgetAnswers can clear it, since system properties outlive a
        // test.
        System.setProperty("ceapon." + call, value);
    }

    @After
    public void forgetAnswers() {
        for (String key : answers) {
            System.clearProperty(key);
        }
    }

    /** The messages logged under the tag, in order. */
    static List<String> log(String tag) {
        List<String> told = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            told.add(item.msg);
        }
        return told;
    }

    /** What the game stand-in was told, in order. */
    static List<String> game() {
        return log("ceapon");
    }

    /** The last message of the tag that starts with the prefix, or null. */
    static String last(String tag, String prefix) {
        // A later match replaces an earlier one, so the newest wins; the result is null when
        // nothing matches.
        String found = null;
        for (String msg : log(tag)) {
            if (msg.startsWith(prefix)) {
                found = msg;
            }
        }
        return found;
    }

    /** Runs what is due on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper as time passes until the condition holds; fails after 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Each of up to 1000 rounds advances looper time by 10 ms and sleeps 10 ms of real time so
        // background threads can progress, about 10 s in all.
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        fail("timed out; the game was told " + game());
    }

    static void awaitGame(String msg) throws InterruptedException {
        await(() -> game().contains(msg));
    }
}
