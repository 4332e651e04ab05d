// Stand-in for the QuickSDK channel SDK (not available here): this channel has no extras.
package com.quicksdk;

public class Extend {
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public String getExtrasConfig(String key) {
        return null;
    }
}
