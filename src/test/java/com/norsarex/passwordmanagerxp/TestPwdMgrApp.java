package com.norsarex.passwordmanagerxp;

import android.content.Context;
import android.provider.Settings;

/**
 * The app as Robolectric runs it (the "Test" + application class convention): before the app
 * starts, the host gives the device what every real device has, a device ID and a network.
 */
public class TestPwdMgrApp extends PwdMgrApp {
    static final String DEVICE_ID = "5a1e0c0ffee0d00d";

    @Override
    protected void attachBaseContext(Context base) {
        Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        Host.setNetwork(this, true);
        super.onCreate();
    }
}
