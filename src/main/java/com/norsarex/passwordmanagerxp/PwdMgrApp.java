/*
 * Sets the shared testing flag from a system setting before crash reporting is initialized, then
 * sets up the app context.
 */
package com.norsarex.passwordmanagerxp;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

public class PwdMgrApp extends Application {

	@Override
	protected void attachBaseContext(Context base) {
	    super.attachBaseContext(base);
		// Only the exact string "true" turns testing on; a missing setting gives null and leaves
		// it off.
		if ("true".equals(Settings.System.getString(base.getContentResolver(), "firebase.test.lab")))
			g.isTesting = true;
		else
			g.isTesting = false;
		g.crashReporter.init(this, base);
	}
	
	@Override
    public void onCreate() {
        
        super.onCreate();                
        g.initAppContext(this);
     
    }

}
