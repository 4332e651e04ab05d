/*
 * Robolectric tests of three update paths. The first copies the native library on app start when
 * the installed version beats the stored one. The second swaps in a downloaded libceapon.so and
 * asks for a restart. The third patches and installs an APK through MyPlatform.pfOperate.
 * Installed package data is edited in place through Robolectric's package manager, and archive
 * sets what getPackageArchiveInfo reports for a path, so version and signer checks are steered
 * without real APKs. Results that arrive later are waited for through log lines or dialogs.
 */
package com.welnoria.dragon.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.welnoria.fire.MyPlatform;
import com.welnoria.fire.PlatformConf;
import com.welnoria.fire.service.killSelfService;
import com.welnoria.fire.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateJobsTest extends GameTest {
    /**
     * This signer is given to the installed app. The patch test registers a different one, 0304,
     * on the archive to force a signature mismatch.
     */
    private static final Signature SIGNER = new Signature("0102");

    /**
     * Returns Robolectric's own mutable PackageInfo for this package, so writes to its fields are
     * what later package-manager lookups return. Each call looks it up afresh.
     */
    private PackageInfo installed() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    /** Starts the app again with the installed and the stored version; true if the library was copied. */
    private boolean startCopiesLibrary(int installedCode, String installedName, int storedCode, String storedName) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        installed().versionCode = installedCode;
        installed().versionName = installedName;
        // The stored pair is the version seen on the previous start, which onCreate compares with
        // the installed pair.
        SharedPreferencesUtil.setDataSharedPrefences(app, "versionCode", storedCode);
        SharedPreferencesUtil.setDataSharedPrefences(app, "versionName", storedName);
        File copied = new File(app.getDir("libs", Context.MODE_PRIVATE), "libceapon.so");
        // Deleting the file first means its existence afterwards proves that this onCreate did the
        // copy.
        copied.delete();
        app.onCreate();
        return copied.exists();
    }

    @Test
    public void appStartCopiesTheLibraryOnlyWhenTheInstalledVersionIsNewer() {
        // Equal codes and names give no copy. Installed code 2 over stored code 1 copies, and the
        // stored code then becomes 2.
        assertFalse(startCopiesLibrary(1, "1.0", 1, "1.0"));
        assertTrue(startCopiesLibrary(2, "1.0", 1, "1.0"));
        assertEquals(2, SharedPreferencesUtil.getSharedPrefencesData(RuntimeEnvironment.getApplication(), "versionCode", 0));
        // A lower installed code does not copy. With equal codes the version names decide: 1.3
        // over 1.2 and 1.200.5 over 1.200.3 copy, while the reverse pairs do not.
        assertFalse(startCopiesLibrary(1, "1.0", 2, "1.0"));
        assertTrue(startCopiesLibrary(1, "1.3", 1, "1.2"));
        assertFalse(startCopiesLibrary(1, "1.2", 1, "1.3"));
        assertTrue(startCopiesLibrary(1, "1.200.5", 1, "1.200.3"));
        assertFalse(startCopiesLibrary(1, "1.200.3", 1, "1.200.5"));
    }

    @Test
    public void hotUpdateReplacesTheLibraryAndRestartsTheApp() throws Exception {
        launch();
        File libs = new File(fire.getDir("libs", Context.MODE_PRIVATE), "libceapon.so");
        byte[] before = Files.readAllBytes(libs.toPath());
        File download = new File(fire.getFilesDir(), "download");
        download.mkdirs();
        // With an empty download folder, the handler logs that there is no library update, shows
        // no dialog and leaves the copied library byte for byte as it was.
        MyPlatform.pfOnUpdateSoSuccess(download.getPath() + "/");
        await(() -> log("TimerNotification").contains("run: 无so更新"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(before, Files.readAllBytes(libs.toPath()));

        File update = new File(download, "libceapon.so");
        // Putting libceapon.so into the folder turns the same call into a real update. The file
        // ends up as the copied library, is gone from the download folder, and a restart dialog
        // appears.
        Files.write(update.toPath(), "new game library".getBytes(StandardCharsets.UTF_8));
        MyPlatform.pfOnUpdateSoSuccess(download.getPath() + "/");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("new game library", new String(Files.readAllBytes(libs.toPath()), StandardCharsets.UTF_8));
        assertFalse(update.exists());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(fire.getString(com.dpsc.guopan.R.string.cyhd_restart_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(fire.getString(com.dpsc.guopan.R.string.cyhd_restart_dialog_content), shadowOf(dialog).getMessage().toString());
        // The dialog is not cancelable, so back or an outside tap cannot dismiss it. Its positive
        // button leads to killSelfService being started.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(killSelfService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** Places the installed APK where publicSourceDir points, as the installer would. */
    private File installApk() throws Exception {
        File apk = new File(fire.getFilesDir(), "installed.apk");
        // Copies the APK that Robolectric reports as installed into the files folder, then points
        // publicSourceDir at the copy, so the patch flow reads and later deletes the copy, not the
        // original.
        Files.copy(new File(installed().applicationInfo.publicSourceDir).toPath(), apk.toPath());
        installed().applicationInfo.publicSourceDir = apk.getPath();
        // Installed signatures are set to SIGNER, so archive can register signers that match it or
        // differ from it.
        installed().signatures = new Signature[] {SIGNER};
        return apk;
    }

    /** Registers what the package parser would read from the APK. */
    private void archive(String path, int versionCode, Signature signer) {
        PackageInfo info = new PackageInfo();
        info.packageName = fire.getPackageName();
        info.versionCode = versionCode;
        info.signatures = new Signature[] {signer};
        // After this, Robolectric answers getPackageArchiveInfo for this path with info, whatever
        // bytes the file holds.
        shadowOf(fire.getPackageManager()).setPackageArchiveInfo(path, info);
    }

    private void patchAndAwait(String logged) throws Exception {
        // Operation 8 applies update.patch to the installed APK to produce new.apk. Its outcome is
        // seen only through the log line awaited below.
        MyPlatform.pfOperate(8);
        await(() -> log("welnoria").contains(logged));
    }

    @Test
    public void patchMergesTheApkAndInstallsItOnlyWhenSignedLikeTheInstalledApp() throws Exception {
        launch();
        File oldApk = installApk();
        File dir = new File(PlatformConf.extWritePath + fire.getPackageName());
        dir.mkdirs();
        File patch = new File(dir, "update.patch");
        File newApk = new File(dir, "new.apk");
        // A file that is not a bsdiff patch makes the merge fail: the old APK stays and no install
        // screen is started.
        Files.write(patch.toPath(), "not a patch".getBytes(StandardCharsets.UTF_8));
        patchAndAwait("patch failed");
        assertTrue(oldApk.exists());
        assertNull(shadowOf(fire).getNextStartedActivity());

        // target.apk is the old APK with extra bytes appended. The external bsdiff tool, which
        // must be on PATH, writes the patch from old to target.
        File target = new File(fire.getFilesDir(), "target.apk");
        Files.write(target.toPath(), Files.readAllBytes(oldApk.toPath()));
        Files.write(target.toPath(), "version 2".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        assertEquals(0, new ProcessBuilder("bsdiff", oldApk.getPath(), target.getPath(), patch.getPath())
                .inheritIO().start().waitFor());
        // Even a correct merge, whose output equals target.apk, is not installed when the new
        // APK's signer differs from the installed one.
        archive(newApk.getPath(), 2, new Signature("0304"));
        patchAndAwait("new apk signature does not match installed app");
        assertArrayEquals(Files.readAllBytes(target.toPath()), Files.readAllBytes(newApk.toPath()));
        assertTrue(oldApk.exists());
        assertNull(shadowOf(fire).getNextStartedActivity());

        // With matching signers the install goes ahead. The old APK copy is deleted, and an
        // ACTION_VIEW intent is started for new.apk as a file URI with the package-archive type.
        archive(newApk.getPath(), 2, SIGNER);
        patchAndAwait("installAPK end");
        assertFalse(oldApk.exists());
        Intent install = shadowOf(fire).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + newApk.getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void installIfNeededInstallsOnlyAWaitingNewerPackage() throws Exception {
        launch();
        installApk();
        File waiting = new File(PlatformConf.extWritePath + fire.getPackageName(), "new.apk");
        waiting.delete();
        // With no file at new.apk, operation 9 starts nothing.
        MyPlatform.pfOperate(9);
        assertNull(shadowOf(fire).getNextStartedActivity());

        waiting.getParentFile().mkdirs();
        Files.write(waiting.toPath(), new byte[] {1});
        // A waiting package registered as version 1 is left alone, while the same file registered
        // as version 2 is installed.
        archive(waiting.getPath(), 1, SIGNER);
        MyPlatform.pfOperate(9);
        assertNull(shadowOf(fire).getNextStartedActivity());

        archive(waiting.getPath(), 2, SIGNER);
        MyPlatform.pfOperate(9);
        assertEquals("file://" + waiting.getPath(), shadowOf(fire).getNextStartedActivity().getDataString());
    }
}
