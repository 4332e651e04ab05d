// Stand-in for the Cocos2d-x Java library (the engine is not rebuilt here). It sets the writable
// path, shows onCreateView()'s surface as the content view and runs GL-thread work on the UI
// thread, since no GL thread runs here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * getContext() and the writable path stay null until onCreate runs, which stores both.
 */
public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        setContentView(onCreateView());
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
