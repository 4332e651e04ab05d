/*
 * Drives the channel SDK bridge the way the game would and reads the results back from logs: what
 * the game is told under the ceapon tag, and what reached the SDK under the QuickSDK tag. The
 * tests cover sign-in, logout and account switch, payment, role reports, the exit dialog, the
 * download link, crash reports and the device queries MyPlatform answers. Every test starts with
 * launch() from GameTest, which resets MyPlatform's statics first.
 */
package com.welnoria.dragon.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;
import com.welnoria.fire.MyPlatform;
import com.welnoria.fire.utils.PhoneHelper;

import crashreport.CrashReportReceiver;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

public class ChannelSdkTest extends GameTest {

    /**
     * Returns the newest message logged under ceapon; throws IndexOutOfBoundsException when the
     * game has been told nothing yet.
     */
    private String lastGameCall() {
        List<String> told = game();
        return told.get(told.size() - 1);
    }

    @Test
    public void signInLogoutAndSwitchAccountReachTheGame() throws Exception {
        launch();
        // A logout notice that comes before any login is not passed on to the game.
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        assertFalse(game().contains("pfLogout"));

        MyPlatform.pfLoginRequest();
        idle();
        // The SDK logs the login as "login <uid> <token>", so after the split user[1] is the uid
        // and user[2] the token. The game receives them in the order uid, full channel id 4000001,
        // token, then a trailing 0.
        String[] user = last("QuickSDK", "login ").split(" ");
        assertEquals("pfLoginRequest " + user[1] + " 4000001 " + user[2] + " 0", lastGameCall());

        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        assertEquals("pfLogout", lastGameCall());

        int calls = game().size();
        // A switch that carries no user leaves the game untouched. A switch with a user first logs
        // the game out, then signs it in with the new uid and token.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(null);
        assertEquals(calls, game().size());
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("200001", "token2"));
        assertEquals(List.of("pfLogout", "pfLoginRequest 200001 4000001 token2 0"), game().subList(calls, calls + 2));
    }

    @Test
    public void paymentHandsRoleAndOrderToTheSdkAndAnswersTheGame() throws Exception {
        launch();
        // Amount 40 is sent to the SDK as count 40000 and amount 40.0 with goods jijin1. The
        // extras carry pid 10001, channel 960 and server 1 as JSON, and the role fields follow the
        // order.
        MyPlatform.pfPayRequest(40);
        idle();
        String pay = last("QuickSDK", "pay ");
        assertTrue(pay, pay.contains("goodsName=基金, count=40000, amount=40.0, goodsID=jijin1, "
                + "extrasParams={\"aid\":7,\"pid\":\"10001\",\"channelId\":960,\"serverId\":1}}"));
        assertTrue(pay, pay.endsWith(" {serverID=1, serverName=server1, gameRoleName=player, gameRoleID=10001, "
                + "gameUserLevel=30, vipLevel=2, gameBalance=100, partyName=guild}"));
        assertEquals("pfPayResponse 0", lastGameCall());

        // setPaidForTest is reset in finally, so a failed assertion can't leave later tests seeing
        // paid orders.
        Payment.getInstance().setPaidForTest(true);
        try {
            MyPlatform.pfPayRequest(68);
            idle();
        } finally {
            Payment.getInstance().setPaidForTest(false);
        }
        // An unpaid order answers pfPayResponse 0 and a paid one answers 1; amount 68 maps to
        // goods jijin2 with count 68000.
        assertTrue(last("QuickSDK", "pay ").contains("goodsName=基金, count=68000, amount=68.0, goodsID=jijin2"));
        assertEquals("pfPayResponse 1", lastGameCall());
        assertEquals("6yuanlibao", MyPlatform.getGoodId(6));
        assertEquals("元宝", MyPlatform.getGoodName(6));
    }

    @Test
    public void roleReportSplitsGuildAndNamesProfession() throws Exception {
        launch();
        // Operation 10 reports the role with the flag true and every field filled from the game's
        // default answers. This includes a JSON friend list that gives a relation id and name for
        // each friend.
        MyPlatform.pfOperate(10);
        assertEquals("setGameRoleInfo true {serverID=1, serverName=server1, gameRoleName=player, gameRoleID=10001, "
                + "gameBalance=100, vipLevel=2, gameUserLevel=30, partyName=guild, roleCreateTime=1700000000, "
                + "gameRoleGender=男, gameRolePower=12345, partyId=3001, partyRoleId=1, partyRoleName=leader, "
                + "professionId=1, profession=战士, friendlist=["
                + "{\"roleid\":\"20001\",\"intimacy\":\"0\",\"nexusid\":\"7\",\"nexusname\":\"黑名单\"},"
                + "{\"roleid\":\"20002\",\"intimacy\":\"0\",\"nexusid\":\"6\",\"nexusname\":\"好友\"},"
                + "{\"roleid\":\"20003\",\"intimacy\":\"0\",\"nexusid\":\"6\",\"nexusname\":\"好友\"}]}",
                last("QuickSDK", "setGameRoleInfo "));

        // With a two-field guild answer, the party id, role id and role name stay empty and
        // partyName takes its placeholder; gender 2 and job 3 map to their names.
        gameAnswers("pfGetGuildInfo", "3002 dragons");
        gameAnswers("pfGetGender", "2");
        gameAnswers("pfGetJob", "3");
        MyPlatform.pfOperate(12);
        String role = last("QuickSDK", "setGameRoleInfo ");
        assertTrue(role, role.startsWith("setGameRoleInfo false "));
        assertTrue(role, role.contains("partyName=无帮派, roleCreateTime=1700000000, gameRoleGender=女"));
        assertTrue(role, role.contains("partyId=, partyRoleId=, partyRoleName=, professionId=3, profession=道士,"));

        // A four-field guild answer sets partyName from its second field. Job 7 has no name of its
        // own, so profession falls back to the role name, player.
        gameAnswers("pfGetGuildInfo", "3002 dragons 9 elder");
        gameAnswers("pfGetJob", "7");
        MyPlatform.pfOperate(22);
        role = last("QuickSDK", "setGameRoleInfo ");
        assertTrue(role, role.startsWith("setGameRoleInfo false "));
        assertTrue(role, role.contains("partyName=dragons,"));
        assertTrue(role, role.contains("professionId=7, profession=player,"));
    }

    @Test
    public void exitAsksFirstAndOnlyTheConfirmButtonExits() throws Exception {
        launch();
        // Operation 2 asks first through a dialog. The negative button leaves the game running;
        // only the positive one tells the game pfExit.
        MyPlatform.pfOperate(2);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(game().contains("pfExit"));

        MyPlatform.pfOperate(2);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("pfExit", lastGameCall());
    }

    @Test
    public void downloadOpensTheGameUrlInTheBrowserAndExitsOnlyWhenAsked() throws Exception {
        launch();
        // Operation 6 opens the download URL in the stock browser activity through an explicit
        // component and keeps the game running. Operation 1 opens the same URL and then exits.
        MyPlatform.pfOperate(6);
        Intent open = shadowOf(fire).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://download.example/game.apk", open.getDataString());
        assertEquals("com.android.browser.BrowserActivity", open.getComponent().getClassName());
        assertFalse(game().contains("pfExit"));

        MyPlatform.pfOperate(1);
        assertEquals("http://download.example/game.apk", shadowOf(fire).getNextStartedActivity().getDataString());
        assertEquals("pfExit", lastGameCall());

        // Without the stock browser, the system's browser opens the url.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(fire.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://download.example/game.apk")), browser);
        // With activity checking on, starting an intent that doesn't resolve fails. The explicit
        // browser intent is therefore refused, and the implicit one, which resolves through the
        // registered ResolveInfo, is started instead, as its null component shows.
        shadowOf(fire.getApplication()).checkActivities(true);
        MyPlatform.pfOperate(6);
        open = shadowOf(fire).getNextStartedActivity();
        assertEquals("http://download.example/game.apk", open.getDataString());
        assertNull(open.getComponent());
    }

    @Test
    public void crashLogIsPutToTheReportServer() throws Exception {
        launch();
        // stop() runs in finally, so the receiver is closed even if operation 5 throws. Exactly
        // one report arrives, and its body starts the same way as getPhoneInfo's output.
        CrashReportReceiver receiver = new CrashReportReceiver(80);
        try {
            MyPlatform.pfOperate(5);
        } finally {
            receiver.stop();
        }
        assertEquals(1, receiver.received().size());
        assertTrue(receiver.received().get(0).startsWith("model=" + Build.MODEL + "&availmemory="));
    }

    @Test
    public void deviceAndAppInfoForTheGame() throws Exception {
        launch();
        String info = PhoneHelper.getPhoneInfo(fire);
        // getPhoneInfo builds a query string of key=value pairs joined by &, opening with the
        // model, the available memory and the version.
        assertTrue(info, info.startsWith("model=" + Build.MODEL + "&availmemory=" + PhoneHelper.getAvailMemory(fire)
                + "&versionName=1.0&versionCode=1&"));
        assertTrue(info, info.contains("&BRAND=" + Build.BRAND + "&"));
        assertEquals(fire.getPackageManager().getApplicationInfo(fire.getPackageName(), 0).publicSourceDir,
                PhoneHelper.getAPKPath(fire));
        assertEquals(1, PhoneHelper.getAppVersionCode(fire));
        assertEquals("1.0", PhoneHelper.getAppVersionName(fire));
        assertEquals("quicksdk", PhoneHelper.getMetaValueTypeString(fire, "CHANNEL_CODE"));
        // A missing meta-data key gives null from the string getter but "0" from the int getter.
        assertNull(PhoneHelper.getMetaValueTypeString(fire, "NO_SUCH_KEY"));
        assertEquals("0", PhoneHelper.getMetaValueTypeInt(fire, "NO_SUCH_KEY"));

        // The first serial counts as an emulator; the second does not.
        ShadowBuild.setSerial("000000000000000");
        assertTrue(PhoneHelper.isEmulator(fire));
        ShadowBuild.setSerial("R58M12345");
        assertFalse(PhoneHelper.isEmulator(fire));

        ConnectivityManager connectivity = (ConnectivityManager) fire.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(MyPlatform.isWifiConnected());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(MyPlatform.isWifiConnected());

        // No light sensor exists until the test adds one to the application's SensorManager.
        assertTrue(MyPlatform.notHasLightSensorManager());
        SensorManager sensors = (SensorManager) fire.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertFalse(MyPlatform.notHasLightSensorManager());

        assertEquals("4000001", MyPlatform.getFullChannelId());
        // pfConvert drops both ASCII spaces and the ideographic space U+3000, and turns null into
        // an empty string.
        assertEquals("abc", MyPlatform.pfConvert("a b\u3000c"));
        assertEquals("", MyPlatform.pfConvert(null));
    }
}
