// Stand-in for the device-id library (not available here): the device's serial, plain.
package com;

import android.os.Build;

public class Stack {
    public static String getDeviceId() {
        return Build.getSerial();
    }
}
