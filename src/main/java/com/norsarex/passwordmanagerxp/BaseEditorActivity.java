/*
 * Connects editor objects to Android activities. registerEditor installs show, done, save and
 * activate-field handlers on an editor. The show handler records an EditorInfo in a shared static
 * list and starts the registered activity class on the main thread. That activity's onCreate finds
 * its entry by its own class, and subclasses call addField from doCreate to bind editor fields to
 * views. doSaveEditor copies view contents back into the fields by index, and onDestroy passes the
 * result to the waiting modal task.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import pas.pwdmgrapp.TActivateFieldEvent;
import pas.pwdmgrapp.TCustomEditor;
import pas.pwdmgrapp.TEditorEvent;
import pas.pwdmgrapp.TEditorField;
import pas.pwdmgrapp.TEditorResEvent;

public class BaseEditorActivity extends BaseActivity {

	/**
	 * Entries are kept in the editor's field order, so an entry's list index is the index of its
	 * editor field.
	 */
	protected static class EditFieldInfo {
		String fieldName;
		View editView;
	}
	/**
	 * Links a shown editor, the activity class registered for it, the live activity (null before
	 * onCreate and after onDestroy) and the modal task that receives the result.
	 */
	private static class EditorInfo {
		TCustomEditor editor;
		Class<?> activityClass;
		BaseEditorActivity activity;
		_ShowModal modalTask;
	}
	/**
	 * Entries are added by the show handler and removed by the done handler; findEditor returns
	 * the first entry whose class matches.
	 */
	private static final List<EditorInfo> mEditorList = new ArrayList<>();

	protected ArrayList<EditFieldInfo> mEditFields = new ArrayList<>();
	protected View mFocusView;
	protected TCustomEditor mEditor;
	private EditorInfo mInfo;
	private boolean mOldReadOnly;
	protected int mPremiumOnlyContainerId;

	@SuppressWarnings("unused")
	protected void doCreate(Bundle savedInstanceState) {
	}
	/**
	 * Relies on entry i matching field i; entries never bound by addField have a null view and
	 * match no branch. CheckBox is tested before TextView because CheckBox is itself a TextView
	 * subclass.
	 */
	protected void doSaveEditor() {
		for (int i = 0; i < mEditFields.size(); i++) {
			EditFieldInfo info = mEditFields.get(i);
			TEditorField field = mEditor.getFields().getItems(i);
			if (info.editView instanceof CheckBox) {
				boolean b = ((CheckBox) info.editView).isChecked();
				field.setAsBoolean(b);
			} else if (info.editView instanceof TextView) {
				String s = ((TextView) info.editView).getText().toString();
				field.setValue(s);
			} else if (info.editView instanceof ComboBox) {
				String s = ((ComboBox) info.editView).getText();
				field.setValue(s);
			}
		}
	}
	protected void doActivateField(int index) {
		if (index >= 0 && index < mEditFields.size()) {
			EditFieldInfo info = mEditFields.get(index);
			if (info.editView != null) {
				info.editView.requestFocus();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Without a registered entry there is no editor to show, so super.onCreate still runs with
		// no saved state and the activity closes at once.
		mInfo = findEditor(getClass());
		if (null == mInfo) {
			super.onCreate(null);
			finish();
			return;
		}
		mInfo.activity = this;
		mEditor = mInfo.editor;
		mMainMenuResId = R.menu.dialog_menu;
		super.onCreate(savedInstanceState);
		setTitle(mEditor.getTitle());
		doCreate(savedInstanceState);
		// If doCreate chose no focus view, the first field that has a bound view gets focus.
		if ((null == mFocusView) && (mEditFields.size() > 0)) {
			for (EditFieldInfo info: mEditFields) {
				if (info.editView == null) continue;
				mFocusView = info.editView;
				break;
			}
		}
		mAutoKeyboard = !mEditor.getEditMode();
		// Focus and select-all happen only on first creation, so a recreated activity keeps its
		// restored focus.
		if ((mFocusView != null) && (savedInstanceState == null) && mAutoKeyboard) {
			if (mFocusView instanceof EditText) {
				((EditText)mFocusView).selectAll();
			}
			mFocusView.requestFocus();
		}
		// Kept so onPurchaseComplete can undo the read-only flag that the premium banner forces.
		mOldReadOnly = mEditor.getReadOnly();
		if ((mPremiumOnlyContainerId != 0) && addPremiumBanner(findViewById(mPremiumOnlyContainerId))) {
			mEditor.setReadOnly(true);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInfo == null) {
			return;
		}
		// A negative result reports nothing; 0 (back press) reports false and 1 (successful save)
		// reports true.
		if (mResult >= 0) {
			mInfo.modalTask.done(mResult != 0);
		}
		mInfo.activity = null;
	}
	@Override
	public void onBackPressed() {
		mResult = 0;
		finish();
	}
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() != R.id.miSave) {
			return super.onOptionsItemSelected(item);
		}
		// Without premium the save tap is consumed and nothing is saved.
		if ((mPremiumOnlyContainerId != 0) && !PurchaseActivity.checkPremium()) {
			return true;
		}
			saveChanges();
		return true;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pushes the current view contents into the editor; after recreation addField reloads the
		// views from those field values.
		doSaveEditor();
	}
	@SuppressWarnings("unused")
	@Override
	@Subscribe
	public void onPurchaseComplete(PurchaseActivity.PurchaseComplete event) {
		if (mPremiumOnlyContainerId == 0) {
			return;
		}
		mEditor.setReadOnly(mOldReadOnly);
	}

	/**
	 * The first call builds mEditFields from the editor's fields; each call then binds the view to
	 * the field whose name matches ignoring case. For fields [Name, Password],
	 * addField("password", ...) binds index 1; an unknown name binds nothing.
	 */
	protected void addField(String fieldName, int editViewResId, int captionResId) {
		g.ASSERT(mEditor.getFields().getCount() > 0);
		if (mEditFields.size() == 0) {
			for (int i = 0; i < mEditor.getFields().getCount(); i++) {
				EditFieldInfo info = new EditFieldInfo();
				info.fieldName = mEditor.getFields().getItems(i).getName();
				mEditFields.add(info);
			}
		}
		for (int i = 0; i < mEditFields.size(); i++) {
			EditFieldInfo info = mEditFields.get(i);
			if (info.fieldName.compareToIgnoreCase(fieldName) != 0) continue;
			TEditorField field = mEditor.getFields().getItems(i);
			info.editView = findViewById(editViewResId);
			g.ASSERT(null != info.editView);
			if (info.editView instanceof CheckBox) {
				((CheckBox)info.editView).setText(field.getTitle());
				((CheckBox)info.editView).setChecked(field.getAsBoolean());
			} else if (info.editView instanceof TextView) {
				((TextView)info.editView).setText(field.getValue());
			} else if (info.editView instanceof ComboBox) {
				((ComboBox)info.editView).setText(field.getValue());
			}
			View tv = findViewById(captionResId);
			if (tv instanceof TextView) {
				((TextView)tv).setText(field.getTitle());
			}
			break;
		}
	}
	/**
	 * Validation runs in the task's background step; only success sets the result to 1 and
	 * finishes, otherwise the activity stays open.
	 */
	protected void saveChanges() {
		doSaveEditor();
		class _Task extends g.ModalTask<Void, Void, Boolean> {
			@Override
			protected Boolean doInBackground(Void... voids) {
				return mEditor.Validate();
			}
			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (success) {
					mResult = 1;
					finish();
				}
			}
		}
		new _Task().executeModal();
	}


	public static void registerEditor(final TCustomEditor editor, final Class<? extends BaseEditorActivity> activityClass) {
		// An editor that already has a show handler keeps its first registration.
		if (editor.getOnShow() != null) return;
		editor.setOnShow(new TEditorResEvent() {
			@Override
			protected boolean Execute(TCustomEditor sender) {
				EditorInfo info = new EditorInfo();
				info.activityClass = activityClass;
				info.editor = sender;
				info.modalTask = new _ShowModal();
				mEditorList.add(info);
				// The show result is whatever the modal task's execute returns; onDestroy later
				// calls done on that task.
				return info.modalTask.execute(info.activityClass);
			}
		});
		editor.setOnDone(new TEditorEvent() {
			@Override
			protected void Execute(TCustomEditor sender) {
				EditorInfo info = findEditor(activityClass);
				if (info != null) {
					// Removing the entry stops later lookups for this class from finding an editor
					// that is already finished.
					mEditorList.remove(info);
				}
			}
		});
		editor.setOnSave(new TEditorResEvent() {
			@Override
			protected boolean Execute(final TCustomEditor sender) {
				final EditorInfo info = findEditor(activityClass);
				class _Task extends g.UiTask<Void, Void> {
					@Override
					protected void runInMainThread(Void unused) {
						// Views may only be read on the main thread, so the copy runs inside a UI
						// task.
						info.activity.doSaveEditor();
						done();
					}
				}
				new _Task().execute();
				return true;
			}
		});
		editor.setOnActivateField(new TActivateFieldEvent() {
			@Override
			protected void Execute(TCustomEditor sender, int fieldIndex) {
				final EditorInfo info = findEditor(activityClass);
				class _Task extends g.UiTask<Integer, Void> {
					@Override
					protected void runInMainThread(Integer integer) {
						info.activity.doActivateField(integer);
						done();
					}
				}
				new _Task().execute(fieldIndex);
			}
		});
	}

	private static class _ShowModal extends g.UiTask<Class<?>, Boolean> {
		@Override
		protected void runInMainThread(Class<?> activityClass) {
			Intent intent = new Intent(g.appContext, activityClass);
			g.curActivity.startActivity(intent);
		}
	}
	/**
	 * Linear search over the shared list; null when no entry matches.
	 */
	private static EditorInfo findEditor(Class<?> activityClass) {
		for (EditorInfo info : mEditorList) {
			if (info.activityClass.equals(activityClass)) return info;
		}
		return null;
	}
}
