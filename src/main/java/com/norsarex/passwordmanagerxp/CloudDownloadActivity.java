package com.norsarex.passwordmanagerxp;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import pas.classes;
import pas.pwdbase;
import pas.pwdbasewebsync;

/**
 * Two-step wizard: choose a cloud service, then choose which of its databases to download. The
 * current page number is saved, so a recreated activity reopens on the same step.
 */
public class CloudDownloadActivity extends BaseActivity {

	private TextView txCaption;
	private ListView listView;
	private ProgressBar pbar;
	private Button btNext;

	private pwdbasewebsync.TPwdBaseWebSync wsync;
	private classes.TStringList mDriveCodes; // список кодов облачных сервисов
	private int curPage;
	private final int pgProvider = 0;
	private final int pgDatabases = 1;
	/**
	 * The progress page uses 9 so it never collides with the list page numbers. On restore it only
	 * hides the list and button, and the running task later moves the screen on through
	 * st.activity.
	 */
	private final int pgProgress = 9;

	/**
	 * Kept in a static field so it outlives any single activity instance. Background tasks reach
	 * the current screen only through st.activity, and pageSelectDbs relies on mDbNames surviving
	 * when page 1 is restored.
	 */
	private static class _State { //класс состояния
		CloudDownloadActivity activity; //активность вызвавшая процесс
		String curDriveName; //наименование используемого облачного сервиса
		String[] mDbs; //список баз на стороне сервиса
		String[] mDbNames; //список имён баз для отображения
		String mDriveParams = ""; //строка параметров, передаваемая сервису
	}
	static _State st = new _State(); //состояние (перемнная)

	@Override
	protected void onCreate(Bundle savedInstanceState) { //создание активности
		// When isAppRestarted reports true, the bundle is dropped, so the activity starts again at
		// the provider page instead of restoring a saved page.
		if (isAppRestarted(savedInstanceState)) savedInstanceState = null;
		super.onCreate(savedInstanceState);
		mMainMenuResId = 0; //ссылка на меню отсутствует

		setContentView(R.layout.activity_cloud_download); //ссылка на ресурс шаблона layout для активности
		st.activity = this; //запомнить ссылку на себя

		txCaption = (TextView)findViewById(R.id.txCloudProvider); //заголовок формы
		listView = (ListView)findViewById(R.id.listCloudProvider);//список элементов
		pbar = (ProgressBar)findViewById(R.id.pbProgress); //индикатор выполнения
		btNext = (Button)findViewById(R.id.btNext); //кнока доступная на втором шаге

		wsync = g.app.getWebSync(); //ссылка на класс синхронизации с веб сервисами
		mDriveCodes = classes.TStringList.Create(); //создать контейнер-список

		if (savedInstanceState == null) //страница по умолчанию
			curPage = pgProvider;
		else
			curPage = savedInstanceState.getInt("page"); //страница полученная из набора
		switch (curPage) {
			case pgProvider:
				pageSelectProvider(); //первая страница - показать сервисы
				break;
			case pgDatabases:
				pageSelectDbs(); //вторая страница - показать доступные базы сервиса
				break;
			case pgProgress:
				listView.setVisibility(View.GONE); //скрыть список
				btNext.setVisibility(View.GONE);   //скрыть кнопку
		}
	}

	@Override
	protected void onDestroy() { //уничтожение активности
		// mDriveCodes is created in onCreate and freed here, so it exists only while this instance
		// is alive.
		mDriveCodes.Free(); //удалить контейнер, освободить локальные объекты
		st.activity = null; //удалить ссылку на себя
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle ps) { //сохранение состояние
		ps.putInt("page", curPage); //сохранить текущую страницу
		super.onSaveInstanceState(ps);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) { //восстановление состояния
	    if (!isAppRestarted(savedInstanceState)) super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() { //старт активности
		g.cancelCloudSyncConnect(); //отменить попытку подключения, если запущена
		super.onStart();
	}

	@Override
	public void onBackPressed() { //нажатие кнопки "назад"
		// Back from the database list returns to the service list. From the service list or the
		// progress page it leaves the activity.
		if (curPage == pgDatabases)
			pageSelectProvider(); //если список баз - переход к списку сервисов
		else
			super.onBackPressed(); //иначе - стандартный выход
	}

	private void showProgress(String message) { //показать сообщение о процессе выполнения
		curPage = pgProgress; //текущая страница - 9
		txCaption.setText(message); //текст процесса
		pbar.setIndeterminate(true); //график процесс-бара - неопределенный
		pbar.setVisibility(View.VISIBLE); //отобразить процесс-бар
		listView.setVisibility(View.GONE); //скрыть список
		btNext.setVisibility(View.GONE);   //скрыть кнопку
	}

	private void hideProgress() { //убрать сообщение о процессе выполнения
		pbar.setVisibility(View.INVISIBLE); //спрятать процесс-бар
		listView.setVisibility(View.VISIBLE); //показать список
	}

	private void pageSelectProvider() { //выбор облачного сервиса
		curPage = pgProvider; //текущая страница - 0
		btNext.setVisibility(View.GONE); //скрыть кнопку "далее"
		txCaption.setText(g.T(R.string.cloud_provider_caption, g.app.Name())); //показать заголовок с именем приложения
		classes.TStringList driveNames = classes.TStringList.Create();
		wsync.GetDrives(mDriveCodes, driveNames); // получить список сервисов для синхронизации
		String[] ss = g.stringListToArray(driveNames); //конвертировать список в массив
		final ArrayAdapter<String> adapter; //коллекция элементов списка
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, ss);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		driveNames.Free();
		// GetDrives fills codes and names in parallel, so the clicked row index picks both the
		// shown name and the matching code.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //слушатель нажатий
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0) { //номер нажатой строки
					st.curDriveName = adapter.getItem(position); //название сервиса по номеру нажатой строки
					providerSelected(mDriveCodes.getStrings(position)); //перейти на следующую страницу
				}
			}
		});
		hideProgress(); //убрать сообщение о процессе выполнения
	}

	private void pageSelectDbs() { //список доступных баз облачного сервиса
		curPage = pgDatabases; //текущая страница - 1
		txCaption.setText(g.T(R.string.cloud_download_dbs, st.curDriveName)); //выбрать облачную базу
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, st.mDbNames);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(adapter);
		// Clears the provider listener, so taps on this page only toggle check marks.
		listView.setOnItemClickListener(null);

		// Every database starts checked.
		for (int i = 0; i < listView.getAdapter().getCount(); i++)
			listView.setItemChecked(i, true); //отметить сразу все

		btNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { //действие на кнопке продолжить
				SparseBooleanArray selBoolArray = listView.getCheckedItemPositions();
				// в массиве остаются и снятые отметки, поэтому считаются только отмеченные
				int hasSelections = 0;
				for (int i = 0; i < selBoolArray.size(); i++) {
					if (selBoolArray.valueAt(i)) hasSelections++;
				}
				if (hasSelections == 0) {
					g.msgBox(g.T(R.string.cloud_download_no_dbs), pwdbase.MB_ICONERROR); //ничего не отмечено в списке, выйти
					return;
				}
				classes.TStringList selected = classes.TStringList.Create();
				// Row i corresponds to st.mDbs[i] because mDbs and mDbNames are filled in the same
				// loop and the adapter shows mDbNames.
				for (int i = 0; i < st.mDbs.length; i++) {
					if (selBoolArray.get(i)) {
						selected.Add(st.mDbs[i]);
					}
				}
				// The list is handed to the download task, which frees it in its finally block.
				downloadDbs(selected); //скачать отобранные базы на сервере
			}
		});
		hideProgress(); //убрать сообщение о процессе выполнения
		btNext.setVisibility(View.VISIBLE); //нарисовать кнопку "Продолжить"
	}

	private void providerSelected(String drivecode) { //при нажатии сервиса (из списка сервисов), drivecode - код сервиса
		showProgress(g.T(R.string.cloud_connecting, st.curDriveName));
		class _Task extends g.ModalTask<String, Void, Boolean> { //вложенный класс
			@Override
			protected Boolean doInBackground(String... params) { //фоновая работа
				try {
					// Earlier parameters are kept if they already mention this service. Otherwise
					// they are replaced by the drive entry alone.
					String drive = "drive=" + params[0]; //параметр выбранного сервиса
					if (!st.mDriveParams.contains(drive)) //проверка на строковую принадлежность
						st.mDriveParams = drive;
					classes.TStringList availDatabases = classes.TStringList.Create();
					try {
						// The one-element array lets the call return an updated parameter string,
						// which is stored even when the call reports failure.
						String[] strArray = new String[] {st.mDriveParams};
						boolean success = g.app.WebAvailableDatabases(strArray, availDatabases);
						st.mDriveParams = strArray[0];
						// mDbs holds the entries used for the download and mDbNames their display
						// values; index i refers to the same database in both.
						st.mDbs = new String[availDatabases.getCount()];
						st.mDbNames = new String[availDatabases.getCount()];
						for (int i = 0; i < availDatabases.getCount(); i++) {
							st.mDbs[i] = availDatabases.getStrings(i);
							st.mDbNames[i] = availDatabases.getValueFromIndex(i);
						}
						// A successful but empty listing is reported and treated as failure, which
						// sends the user back to the service list.
						if (success && availDatabases.getCount() == 0) {
							g.app.MsgBox(g.T(R.string.cloud_no_dbs, st.curDriveName), 64);
							success = false;
						}
						return success;
					}
					finally {
						availDatabases.Free();
					}
				}
				catch (Exception e) {
					// Any exception is shown as a message and ends with false, which returns the
					// screen to the service list.
					g.app.MsgBox(e.getMessage(), 16);
				}
				return false;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				// The activity may have been recreated or destroyed while the task ran, so only
				// the instance currently stored in st is updated.
				if (st.activity != null) { //если объекта нет - выйти
					if (result)
						st.activity.pageSelectDbs(); //если в процедуре вернуть true - перейти к списку доступных БД
					else
						st.activity.pageSelectProvider(); //возврат к списку сервисов, предыдущий шаг
				}
				super.onPostExecute(result);
			}
		}
		new _Task().executeModal(new String[] {drivecode}); //создать экземпляр _Task
	}

	private void downloadDbs(final classes.TStringList dbs) { //скачать базы
		showProgress(g.T(R.string.cloud_downloading));
		class _Task extends g.ModalTask<classes.TStringList, Void, Boolean> { //вложенный класс
			@Override
			protected Boolean doInBackground(classes.TStringList... params) {
				classes.TStringList availDbs = params[0];
				boolean success;
				final pwdbasewebsync.TWebSyncProgressEvent syncProgress = wsync.getOnProgress();
				try {
					// The progress handler is installed only for this download and the app's own
					// is put back in finally, so later sync calls do not report into this screen.
					wsync.setOnProgress(new pwdbasewebsync.TWebSyncProgressEvent() {
						@Override
						protected void Execute(pwdbase.TPwdBase base, String Status, int Progress, boolean[] Cancel) {
							Cancel[0] = doProgress(Status, Progress);
						}
					});
					String[] strArray = new String[] {st.mDriveParams};
					success = g.app.WebDownloadDatabases(strArray, availDbs);
					st.mDriveParams = strArray[0];
				}
				finally {
					wsync.setOnProgress(syncProgress);
					// Frees the list passed in from the click handler, on both success and
					// failure.
					availDbs.Free();
				}
				if (success)
					g.app.MsgBox(g.T(R.string.cloud_download_complete), 64);
				return success;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// As in providerSelected, only the instance currently stored in st is updated.
				if (st.activity != null) {
					if (result)
						st.activity.finish();
					else
						st.activity.pageSelectDbs();
				}
			}
		}
		new _Task().executeModal(new classes.TStringList[] {dbs});
	}

	/**
	 * The returned value becomes the cancel flag. It is always false, so progress reporting never
	 * cancels the download.
	 */
	private boolean doProgress(final String status, final int progress) {
		class _Task extends g.UiTask<Void, Void> {
			@Override
			protected void runInMainThread(Void param) {
				txCaption.setText(status);
				pbar.setIndeterminate(false);
				pbar.setProgress(progress);
				done();
			}
		}
		new _Task().execute();
		return false;
	}
}
