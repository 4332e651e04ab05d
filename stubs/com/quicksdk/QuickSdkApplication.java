// Stand-in for the QuickSDK channel SDK (not available here): the SDK's Application base class.
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
