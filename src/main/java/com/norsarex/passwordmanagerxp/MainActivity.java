/*
 * Drives the main folder screen. It connects FoldersView to the app's data view and keeps menu
 * items in line with the app's UI state. On the first creation in a process it starts AppService,
 * registers an internal database directory (and, for premium users, an external one) and reloads
 * the databases. Later creations only refresh the view. The back key closes search first, then
 * mark mode, then moves to the parent folder, and at the root it exits only on a second press
 * within two seconds. Bus subscribers refresh the UI, queue databases for sync (retrying service
 * start every ten seconds when it is refused) and add external storage after a purchase.
 */
package com.norsarex.passwordmanagerxp;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pas.pwdbase;
import pas.pwdbasewebsync;
import pas.pwdmgrapp;

public class MainActivity extends BaseActivity {

	// persistent
	private static boolean mFirstRun = true;

	// visible components
	public FoldersView dataView;
	private SearchView mSearchView;

	//////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		createBottomToolbar(R.menu.main_toolbar);

		dataView = findViewById(R.id.lvFolders);
		dataView.setData(g.app.getDataView());
		dataView.enableNavigation(this);

		initAds();

		if(mFirstRun)
		{
			mFirstRun = false;

			AppService.start();

			final ContextWrapper contextWrapper = new ContextWrapper(this);
			File path = contextWrapper.getFilesDir();
			File filePath = new File(path, "dbs");
			filePath.mkdirs();
			// The internal dbs directory is registered as the first database location.
			// addExternalStorage relies on this when it treats more than one location as already
			// set up.
			g.app.getDatabases().getDbLocations().Add(filePath.getPath());

			// set default autobackup path
			g.app.getOptions().setAutoBackupPath(new File(filePath, "auto-backup").getPath());

			// Passes false because the Refresh call that follows reloads the databases anyway.
			addExternalStorage(false);
	
			g.app.Refresh(new pwdmgrapp.TRefreshOptions(pwdmgrapp.TRefreshOption.roReloadDatabases(), pwdmgrapp.TRefreshOption.roForceDataViewUpdate()));
		}
		else
		{
			// On recreation, databases are already loaded, so only the view is rebuilt.
			dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll());
		}
	}

	//////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDestroy() {
		g.doneActivity();

		super.onDestroy();
	}

	//////////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		PurchaseActivity.checkPurchaseIfNeeded();

		super.onResume();
	}

	//////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
	    // close search view
	    if(cancelSearch())
	        return;

        // cancel mark mode
        if(dataView.isMarkMode) {
            cancelMark();
            return;
        }
		if(!g.aMgr(this).isEnabled())
			return;

		// navigate to parent folder
		if(g.app.getCurFolder() == null) {
			// At the top level, back only exits when canExitApp reports a second press. Otherwise
			// it just shows the hint toast.
			if(canExitApp())
				finish();
			return;
		}
		g.app.setCurFolder(g.app.getCurFolder().getParentItem());
    }

	//////////////////////////////////////////////////////////////////////////
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // create proper menu
        if(dataView.isMarkMode)
        {
            // Mark mode uses its own bottom menu and no main menu. The ids are assigned before the
            // base call so that call runs with them.
            mBottomMenuResId = R.menu.data_mark_mode;
	        mMainMenuResId = 0;
        }
        else
		{
			mBottomMenuResId = R.menu.main_toolbar;
	        mMainMenuResId = R.menu.activity_main;
        }

        boolean result = super.onCreateOptionsMenu(menu);

        if(!dataView.isMarkMode)
        {
	        // The search view exists only in the normal menu. In mark mode null is handed to
	        // dataView, which detaches any earlier search view.
	        MenuItem item = findMenuItem(R.id.miSearch);
	        mSearchView = (SearchView)MenuItemCompat.getActionView(item);
        }
        else
        	mSearchView = null;
        dataView.setSearchView(mSearchView);

        return result;
    }

	//////////////////////////////////////////////////////////////////////////
	// handle menu clicks, if not handled by buttons
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.miNewDatabase:
				newDatabase();
				return true;
			case R.id.miNewRecord:
				dataView.addRecord(false);
				return true;
			case R.id.miNewFolder:
				AddFolderActivity.show(false);
				return true;
			case R.id.miDbProperties:
				AddDbActivity.show(g.app.getCurDb());
				return true;
			case R.id.miFolderProperties:
				AddFolderActivity.show(true);
				return true;
			case R.id.miDownloadCloud:
				downloadDatabase();
				return true;
			case R.id.miCustomizeFields:
				EditFieldsActivity.show();
				return true;
			case R.id.miSettings:
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
			case R.id.miPasswordGenerator:
				PasswordGeneratorActivity.show(true, null);
				return true;
			case R.id.miRestoreDb:
				startActivity(new Intent(this, RestoreDbActivity.class));
				return true;
			case R.id.miLogonUser:
				new _LogonTask().executeModal();
				return true;
			case R.id.miLogoffUser:
				g.app.LogoffUser(g.app.getCurDb());
				return true;
			case R.id.miCloseDb:
				closeDb(g.app.getCurDb());
				return true;
			case R.id.miAbout:
				startActivity(new Intent(this, AboutActivity.class));
				return true;
			case R.id.miSynchronizeDb:
				cloudSync();
				return true;
			case R.id.miDelete:
				dataView.deleteSelected();
				return true;
			case R.id.miMark:
				dataView.setMarkMode(true);
				return true;
			case R.id.miSelectAll:
				dataView.selectAll();
				return true;
			case R.id.miDebugReport:
				g.crashReporter.sendReport();
				return true;
		}
		// Ids not listed above fall through to the base activity.
		return super.onOptionsItemSelected(item);
	}

	//////////////////////////////////////////////////////////////////////////
	public void cancelMark()
	{
		dataView.setMarkMode(false);
	}

	//////////////////////////////////////////////////////////////////////////
	public boolean cancelSearch()
	{
		// Returns true only when an expanded search was closed, which lets onBackPressed stop
		// there. The query is cleared before the action view collapses.
		boolean result = false;
        // close search view if opened
        if(mSearchView != null && !mSearchView.isIconified()) {
            mSearchView.setQuery("", false);
            MenuItem miSearch = mMainMenu.findItem(R.id.miSearch);
            MenuItemCompat.collapseActionView(miSearch);
            mSearchView.setIconified(true);
			result = true;
        }
		return result;
	}

	//////////////////////////////////////////////////////////////////////////
	@Override
	public void updateUI() {
		// set state of inner items
		pwdmgrapp.TUiState uiState = g.app.getUiState();

		if(dataView.isMarkMode)
		{
			setMenuEnabled(R.id.miDelete, uiState.getCanDeleteRecord());
		}
		else
		{
			setMenuEnabled(R.id.miNewRecord, uiState.getCanAddItem());
			setMenuEnabled(R.id.miNewFolder, uiState.getCanAddItem());
			// Marking is offered only when the current list has at least one item.
			setMenuEnabled(R.id.miMark, dataView.data.getCount() > 0);
		}
        setMenuVisible(R.id.miCloseDb, uiState.getCanClose());
        // A search counts as active only when it is expanded and has a non-empty query. While
        // searching, Mark and Add are hidden.
        boolean searching = mSearchView != null && !mSearchView.isIconified() && !mSearchView.getQuery().toString().isEmpty();
		setMenuVisible(R.id.miMark, !searching);
		setMenuVisible(R.id.miAdd, !searching);

		// update menu visibility
		boolean atRoot = g.app.getCurDb() == null;
		setMenuVisible(R.id.miNewDatabase, atRoot);
		setMenuVisible(R.id.miNewFolder, !atRoot);
		setMenuVisible(R.id.miNewRecord, !atRoot);
		setMenuEnabled(R.id.miSynchronizeDb, uiState.getCanWebSync());
		setMenuVisible(R.id.miSynchronizeDb, !atRoot);
		setMenuVisible(R.id.miSearch, !atRoot);
		// When a database is current, the current folder is read without a null check, so one is
		// expected to be set. A folder without a parent is the database level, where database
		// properties replace folder properties.
		boolean dbLevel = !atRoot && g.app.getCurFolder().getParent() == null;
		setMenuVisible(R.id.miDbProperties, dbLevel);
		setMenuVisible(R.id.miFolderProperties, !atRoot && !dbLevel);
		setMenuEnabled(R.id.miFolderProperties, uiState.getCanEditFolder());
		setMenuVisible(R.id.miDownloadCloud, atRoot);
		setMenuEnabled(R.id.miCustomizeFields, uiState.getCanCustomizeFields());
		setMenuVisible(R.id.miCustomizeFields, !atRoot);
		setMenuVisible(R.id.miPasswordGenerator, atRoot);
		setMenuVisible(R.id.miRestoreDb, atRoot);
		boolean atDbRoot = !atRoot && g.app.getCurFolder().equals(g.app.getCurDb());
		setMenuVisible(R.id.miLogonUser, atDbRoot && uiState.getCanLogon());
		setMenuVisible(R.id.miLogoffUser, atDbRoot && uiState.getCanLogoff());
		setMenuVisible(R.id.miAbout, atRoot);
		setMenuVisible(R.id.miDebugReport, false);
	}

	//////////////////////////////////////////////////////////////////////////
	public boolean doSyncDb(pwdbase.TPwdBase db)
	{
		// The database is queued even when no service is started. A sync that is already running
		// then returns true and is expected to handle it.
		boolean result = true;
		// add to sync list
		g.app.getWebSync().AddDatabase(db);
		// The service is started only when no sync is running.
		if(!g.app.getWebSync().getStatus().equals(pwdbasewebsync.TWebSyncStatus.wsSync))
		{
			Intent service = new Intent(this, SyncService.class);
			// From Android S onward, starting a foreground service while the app is in the
			// background throws. The failure is reported as false so onSyncDb can retry. O through
			// R use startForegroundService without a catch, and older versions use startService.
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
				try {
					startForegroundService(service);
				} catch(ForegroundServiceStartNotAllowedException e) {
					// too bad, starting from background isn't allowed
					result = false;
				}
			}
			else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				startForegroundService(service);
			}
			else
			{
				startService(service);
			}
		}
		return result;
	}

	//////////////////////////////////////////////////////////////////////////
	public void newDatabase() {
		AddDbActivity.show(null);
	}
	
	//////////////////////////////////////////////////////////////////////////
	public void downloadDatabase() {
		// Premium is checked before network, so a non-premium user never triggers the connection
		// check.
		if(!PurchaseActivity.checkPremium()) return;
		if(!checkNetwork()) return;
	    Intent mIntent = new Intent(this, CloudDownloadActivity.class);
	    startActivity(mIntent);
	}

	//////////////////////////////////////////////////////////////////////////
	private void closeDb(final pwdbase.TPwdBase db)
	{
		// An inactive database is left as is. Otherwise the close call runs in doInBackground,
		// with the database passed through executeModal.
		if(!db.getActive())
			return;
		new g.ModalTask<pwdbase.TPwdBase, Void, Void>() {
			@Override
			protected Void doInBackground(pwdbase.TPwdBase... db) {
				g.app.CloseDb(db[0]);
				return null;
			}
		}.executeModal(db);
	}

	//////////////////////////////////////////////////////////////////////////
	// events
	//////////////////////////////////////////////////////////////////////////
	@Subscribe
	public void onUpdateUi(Events.UpdateUi event) {
		updateUI();
	}

	//////////////////////////////////////////////////////////////////////////
	@Subscribe
	public void onSyncDb(final Events.SyncDb event) {
		// An id that no longer matches a database drops the event without retrying.
		final pwdbase.TPwdBase db = g.app.getDatabases().FindById(event.dbId);
		if(db == null) return;
		if(!doSyncDb(db))
		{
			// check in 10 seconds again
			g.uiThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					g.bus.post(event);
				}
			}, 10000);
		}
	}

	//////////////////////////////////////////////////////////////////////////
	@Override
    @Subscribe
	public void onPurchaseComplete(PurchaseActivity.PurchaseComplete event)
	{
		checkAdsNeeded();
		// Passes true so the newly added external location is loaded and shown at once.
		addExternalStorage(true);
	}

	//////////////////////////////////////////////////////////////////////////
	// ads
	//////////////////////////////////////////////////////////////////////////
	private void initAds()
	{
    }

	//////////////////////////////////////////////////////////////////////////
	private boolean checkAdsNeeded()
	{
		return false;
	}

	//////////////////////////////////////////////////////////////////////////
	@Override
	void needCloseForm()
	{
	}

	//////////////////////////////////////////////////////////////////////////
	// sync
	//////////////////////////////////////////////////////////////////////////
	public boolean checkNetwork()
	{
		// Any Throwable from the connection check is shown as an error box with its message, and
		// the caller aborts.
		try {
			g.app.getWebSync().CheckNetworkConnection();
			return true;
		} catch (Throwable e) {
			g.msgBox(e.getMessage(), pwdbase.MB_ICONERROR);
			return false;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	private void cloudSync()
	{
		if(!PurchaseActivity.checkPremium()) return;
		if(!checkNetwork()) return;
		g.app.CloudSync(g.app.getCurDb(), true);
	}

	//////////////////////////////////////////////////////////////////////////
	private Toast mExitToast;
	private boolean canExitApp()
	{
		// A second back press while the first toast is still pending cancels it, closes all
		// databases without blocking and reports true so the activity finishes.
		if(mExitToast != null)
		{
			mExitToast.cancel();
			mExitToast = null;
			// close all databases
			new _CloseAllDbsTask().executeModalNonBlocking();
			return true;
		}
		mExitToast = Toast.makeText(this, g.T(R.string.exit_back, g.appName), Toast.LENGTH_LONG);
		mExitToast.show();
		// After 2000 ms the pending toast is cleared, so a later press starts over. For example,
		// presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s just show the toast again.
		g.uiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				if(mExitToast == null)
					return;
				mExitToast.cancel();
				mExitToast = null;
			}
		}, 2000);
		return false;
	}

	//////////////////////////////////////////////////////////////////////////
	private static class _CloseAllDbsTask extends g.ModalTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... voids) {
			g.app.CloseQueryAllDbs();
			return null;
		}

		@Override
		protected void onPostExecute(Void r) {
			super.onPostExecute(r);
			// Posted only after CloseQueryAllDbs returns, so subscribers see all databases already
			// handled.
			g.bus.post(new Events.CloseForm());
		}

	}

	//////////////////////////////////////////////////////////////////////////
	private void addExternalStorage(boolean updateView)
	{
		// add external storage
		if(!g.isPremium() || g.app.getDatabases().getDbLocations().getCount() > 1)
			return;
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return;
		final ContextWrapper contextWrapper = new ContextWrapper(this);
		File path = contextWrapper.getExternalFilesDir(null);
		File filePath = new File(path, "dbs");
		// The external directory is registered only when it already exists or was just created.
		if (filePath.exists() || filePath.mkdirs())
		{
			g.app.getDatabases().getDbLocations().Add(filePath.getPath());
			if(updateView)
	            g.app.Refresh(new pwdmgrapp.TRefreshOptions(pwdmgrapp.TRefreshOption.roReloadDatabases(), pwdmgrapp.TRefreshOption.roForceDataViewUpdate()));
		}
	}

	//////////////////////////////////////////////////////////////////////////
	private void copyDemoDb(String path)
	{
		// copy demo database
		final String dbName = "PMBase10000.dat";
		final String fileName = path + File.separator + dbName.toLowerCase();
		{
			File file = new File(fileName);
			if(file.exists()) return;
		}
		try {
			InputStream in = getAssets().open(dbName);
			// Copies in 64 KB chunks until read returns -1. An I/O failure is logged and shown as
			// a toast, with no rethrow.
			OutputStream out = new FileOutputStream(fileName);

			byte[] buffer = new byte[64 * 1024];
			int read;
			while((read = in.read(buffer)) != -1){
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			final String errorMsg = "Failed to copy asset file: " + dbName;
			Log.e("tag", errorMsg, e);
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	private static class _LogonTask extends g.ModalTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			// Runs the logon for whichever database is current when the task executes.
			g.app.LogonUser(g.app.getCurDb());
			return null;
		}
	}
}
