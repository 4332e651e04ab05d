// Stand-in for the QuickSDK channel SDK (not available here): callback of the SDK.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String productid, String msg, String thirdToken);
    void onCancel(String code);
    void onFailed(String productid, String msg, String thirdToken);
}
