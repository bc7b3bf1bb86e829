/*
 * Transparent activity that shows one sync message box: an error, or a yes/no prompt to cancel
 * sync for a database. A static flag stops a second box until the first is answered.
 */
package com.norsarex.passwordmanagerxp;

import android.os.Bundle;

import pas.pwdbase;

public class SyncMessageActivity extends BaseActivity {

	private static boolean isShowing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (g.isLightTheme)
			setTheme(R.style.TransparentTheme_Light);
		else
			setTheme(R.style.TransparentTheme_Dark);
		super.onCreate(savedInstanceState);
	}		

	@Override
	protected void onStart() {		
		super.onStart();
		
		finish();
		
		if (isShowing)
			return;
		
		isShowing = true;
		String value = getIntent().getStringExtra("msg");
		String db = getIntent().getStringExtra("db");		
		int flags;
		// A missing msg means a cancel prompt; if cancelling is already under way, nothing is
		// shown.
		if (value == null) {
			if (SyncService.cancelSync) {
				isShowing = false;
				return;
			}
			value = g.T(R.string.cancel_sync, db);
			flags = pwdbase.MB_YESNO | pwdbase.MB_ICONQUESTION;
		}
		else
			flags = pwdbase.MB_ICONERROR;

		final int finalFlags = flags;
		g.msgBox(value, flags, new g.OnMsgBoxResultListener() {			
			@Override
			public void onMsgBoxResult(int which) {
				isShowing = false;
				// An error box clears the sync notification; answering Yes to the prompt sets the
				// cancel flag and stops the cloud sync connection.
				if (finalFlags == pwdbase.MB_ICONERROR)
					SyncService.removeNotification();
				else
					if (which == pwdbase.IDYES) {						 
						SyncService.cancelSync = true;						
						g.cancelCloudSyncConnect();
				}				
			}
		});		
	}

}
