// Stand-in for the QuickSDK channel SDK (not available here): callback of the SDK.
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();
    void onFailed(String code, String msg);
}
