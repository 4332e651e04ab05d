// Stand-in for the Cocos2d-x Java library (the engine is not rebuilt here): the writable path is
// the activity's files folder.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * The writable path stays null until Cocos2dxActivity.onCreate.
 */
public class Cocos2dxHelper {
    private static String sFileDirectory;

    static void init(Activity activity) {
        sFileDirectory = activity.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return sFileDirectory;
    }
}
