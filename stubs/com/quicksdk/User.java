// Stand-in for the QuickSDK channel SDK (not available here): login signs in a local user, with a
// uid and token made here, through the LoginNotifier; setGameRoleInfo logs what it is handed.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User INSTANCE = new User();
    private int signIns;

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        signIns++;
        UserInfo user = new UserInfo(String.valueOf(100000 + signIns), UUID.randomUUID().toString());
        Log.i("QuickSDK", "login " + user.getUID() + " " + user.getToken());
        if (QuickSDK.getInstance().loginNotifier != null) {
            QuickSDK.getInstance().loginNotifier.onSuccess(user);
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean isCreateRole) {
        Log.i("QuickSDK", "setGameRoleInfo " + isCreateRole + " " + role);
    }
}
