/*
 * Lists the backups found in the auto-backup folder and restores the one the user taps. The backup
 * list is read once in onCreate and shared with the adapter, which takes its count and rows from
 * it. With no backups, a message is shown and the activity closes before any layout is set.
 * Restoring runs as a modal background task after the activity is finished.
 */
package com.norsarex.passwordmanagerxp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;

import pas.pwdbase;
import pas.pwdmgrapp;
import pas.system;

public class RestoreDbActivity extends BaseActivity {

	private pwdmgrapp.TBackupList mBackups;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mBackups = g.app.getBackups();
		String path = g.app.ExpandConstants(g.app.getOptions().getAutoBackupPath());
		mBackups.Read(path);
		if (mBackups.getCount() == 0) {
			g.msgBox(g.T(R.string.no_backups), pwdbase.MB_ICONINFORMATION);
			// super.finish() is called directly here, bypassing this class's finish()
			super.finish();
			return;			
		}		
		mMainMenuResId = 0; // no main menu here  
		setContentView(R.layout.activity_restore_db);
		setTitle(R.string.restore_db);        
		setSubtitle(g.T(R.string.select_backup));
		ListView lvBackups = findViewById(R.id.lvBackups);
		lvBackups.setAdapter(new BackupsAdapter());
		lvBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The activity closes before the restore starts; the task is static and captures
				// only the file name, so it does not hold this activity.
				finish();
				doRestore(mBackups.getItems(position).getFileName());				
			}				
		});
    }
	
	private static void doRestore(final String backup) {
		class _Task extends g.ModalTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... voids) {
				g.app.RestoreDatabase(backup);
				return null;
			}
		}
		new _Task().executeModal();
	}

	class BackupsAdapter extends BaseAdapter	{
	
		public BackupsAdapter() {}

		@Override
	    public int getCount() {
	        return mBackups.getCount();
	    }
	
		@Override
	    public Object getItem(int i) {
	        return mBackups.getItems(i);
	    }
	
		@Override
	    public long getItemId(int i) {
	        // The row position doubles as the ID, because the list offers no other key.
	        return i;
	    }

		@Override
	    public View getView(int i, View itemView, ViewGroup parent) {
	        // The row view passed in is reused when given; otherwise a new one is inflated without
	        // attaching it, since the ListView adds it itself.
	        if (itemView == null) {
	            LayoutInflater li = LayoutInflater.from(parent.getContext());
	            itemView = li.inflate(R.layout.item_backup, parent, false);
	        }
	        TextView txCaption = itemView.findViewById(R.id.txCaption);
	        TextView txTime = itemView.findViewById(R.id.txTime);
	        pwdmgrapp.TBackupInfo backup = mBackups.getItems(i);		
			txCaption.setText(backup.getDbName());
			// The file time is converted from TDateTime to a Date, then shown as a short date and
			// a medium time in the default locale.
			txTime.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(system.TDateTime.toDate(backup.getFileTime())));
	        return itemView;
	    }
	
	}    

}
