// Stand-in for the QuickSDK channel SDK's billing (not available here): every order is answered
// unpaid through PayNotifier.onFailed, unless a test's own call to setPaidForTest asked for paid.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment INSTANCE = new Payment();
    private boolean paid;

    public static Payment getInstance() {
        return INSTANCE;
    }

    /** Only tests call this. */
    public void setPaidForTest(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
        Log.i("QuickSDK", "pay " + order + " " + role);
        if (QuickSDK.getInstance().payNotifier == null) {
            return;
        }
        if (paid) {
            QuickSDK.getInstance().payNotifier.onSuccess("", "paid", "");
        } else {
            QuickSDK.getInstance().payNotifier.onFailed("", "unpaid", "");
        }
    }
}
