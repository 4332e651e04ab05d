// Stand-in for the QuickSDK channel SDK (not available here): callback of the SDK.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo user);
    void onCancel();
    void onFailed(String code, String msg);
}
