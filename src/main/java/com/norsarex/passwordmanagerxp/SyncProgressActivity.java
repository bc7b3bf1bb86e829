/*
 * Shows cloud sync progress. The bar starts indeterminate, and each SyncProgress event with a
 * progress of zero or more sets the status text, the bar and a percent label. A negative progress
 * hands a null result back and closes the screen. Pressing back does not close it: it sets
 * SyncService.cancelSync and disables the dialog button.
 */
package com.norsarex.passwordmanagerxp;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

public class SyncProgressActivity extends BaseActivity {

	private ProgressBar pbProgress;
	private TextView txProgress;
	private TextView txStatus;
	
	@Override
	void needCloseForm() { }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainMenuResId = 0;
		setContentView(R.layout.activity_sync_progress);
		txStatus = (TextView) findViewById(R.id.txStatus);
		txProgress = (TextView) findViewById(R.id.txProgress);
		pbProgress = (ProgressBar)findViewById(R.id.pbProgress);
		pbProgress.setProgress(0);
		pbProgress.setIndeterminate(true);
		txStatus.setText(" \n ");
	}
	
	@Override
	public void onBackPressed() {
		// Back does not call super, so the screen stays open. SyncService resets this shared
		// static flag to false at every start.
		SyncService.cancelSync = true;
		findViewById(android.R.id.button1).setEnabled(false);
	}
	
	@Subscribe
	public void onSyncProgress(Events.SyncProgress event){
		// A negative value marks the end of the sync, the same rule SyncService.doProgress uses.
		if(event.progress < 0) {
			signalIntentResult(null);
			finish();
		} else {
			txStatus.setText(event.status);
			pbProgress.setIndeterminate(false);
			pbProgress.setProgress(event.progress);
			// %% is a literal percent sign, so a progress of 42 shows "42%".
			txProgress.setText(String.format("%d%%", event.progress));
		}
	}
	
}
