/*
 * Test Application that overrides only attachBaseContext, to redirect the folder the app reads
 * native libraries from.
 */
package com.welnoria.dragon.test;

import android.content.Context;

/**
 * Plays the installer's part under Robolectric, which leaves nativeLibraryDir null: it points
 * nativeLibraryDir at the folder where the build put libceapon.so (system property ceapon.dir),
 * before MainApplication.onCreate copies it.
 */
public class InstalledApplication extends MainApplication {
    @Override
    protected void attachBaseContext(Context base) {
        // This must run first, because getApplicationInfo goes through the base context, and that
        // context is unset until this call.
        super.attachBaseContext(base);
        getApplicationInfo().nativeLibraryDir = System.getProperty("ceapon.dir");
    }
}
