/*
 * Edits a password database, new or existing: its name, password, description, biometric unlock
 * option and cloud sync provider, split across a General tab and a Cloud tab. show registers this
 * activity class for the data view's database editor, then runs AddDatabase in a modal background
 * task and posts UpdateUi if a database comes back. Both page fragments read and write the editor
 * taken from g.dataView, and doSaveEditor drives their saveInput. The static mUseBiometric carries
 * the checkbox state from PageGeneral to onDestroy, which then stores the biometric password or
 * disables biometrics for the database.
 */
package com.norsarex.passwordmanagerxp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import pas.classes.TStringList;
import pas.pwdbase;
import pas.pwdbase.TPwdBase;
import pas.pwdmgrapp;
import pas.pwdmgrapp.TDatabaseEditor;

public class AddDbActivity extends BaseEditorActivity {

    private TabView mPages;
    private String mDbId;
    /**
     * Static so the static nested page fragments can reach it; doCreate sets it from the stored
     * biometric status, PageGeneral.saveInput overwrites it, and onDestroy compares it with the
     * stored status.
     */
    private static boolean mUseBiometric;

    public static void show(TPwdBase record) {
        TDatabaseEditor editor = g.dataView.getDbEditor();
        registerEditor(editor, AddDbActivity.class);

        class _BgTask extends g.ModalTask<TPwdBase, Void, Boolean> {

            @Override
            protected Boolean doInBackground(TPwdBase... params) {
                TPwdBase rec = params[0];
                // Runs off the UI thread; a null database means nothing was added, so no UI
                // refresh is posted.
                TPwdBase db = g.dataView.AddDatabase(rec, true);
                return db != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result)
                    g.bus.post(new Events.UpdateUi());
            }
        }

        new _BgTask().executeModal(record);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        TDatabaseEditor editor = new TDatabaseEditor(mEditor);
        // A new database opened for the first time starts with an empty name; on recreation the
        // name is left alone so typed input survives.
        if (savedInstanceState == null && !editor.getEditMode()) {
            editor.getEDb().setName("");
        }
        setContentView(R.layout.activity_add_db);

        // The database ID keys the biometric status lookup here and the status and password writes
        // in onDestroy.
        mDbId = editor.getDb().getId();
        mUseBiometric = g.bio.getDbStatus(mDbId) == Bio.ENABLED;

        mPages = (TabView) findViewById(R.id.pager);
        mPages.addPage(PageGeneral.class, getString(R.string.tab_general));
        mPages.addPage(PageCloud.class, getString(R.string.cloud));

        // Opens the Cloud tab directly when the editor asks for the cloud provider page.
        if (editor.getPageIndex() == pwdmgrapp.pageCloudProvider) {
            mPages.setActivePage(PageCloud.class);
        }
    }

    @Override
    protected void onDestroy() {
        // Biometric bookkeeping runs only for a positive mResult and before super.onDestroy.
        if (mResult > 0) {
            TDatabaseEditor editor = new TDatabaseEditor(mEditor);
            // The masked password means it was left unchanged.
            boolean updatePassword = !editor.getEDb().getPassword().equals(pwdbase.strEmptyPass);
            // Acts only when biometrics are supported and either the checkbox differs from the
            // stored status or a new password was typed. With stored ENABLED, the box still ticked
            // and an unchanged password, nothing happens; typing a new password stores it again.
            if (g.bio.isSupported() && (mUseBiometric != (g.bio.getDbStatus(mDbId) == Bio.ENABLED) || updatePassword)) {
                if (mUseBiometric) {
                    class _Task extends g.ModalTask<Void, Void, Void> {
                        String dbname;
                        String pwd;

                        @Override
                        protected Void doInBackground(Void... params) {
                            g.bio.setDbPassword(mDbId, dbname, pwd);
                            return null;
                        }
                    }
                    _Task task = new _Task();
                    task.dbname = editor.getEDb().getName();
                    // While the field still holds the mask, the existing database password is
                    // stored instead of the masked text.
                    if (updatePassword)
                        task.pwd = editor.getEDb().getPassword();
                    else
                        task.pwd = editor.getDb().getPassword();
                    task.executeModal();
                }
                else {
                    // Turning biometrics off only writes DISABLED and stores no password.
                    g.bio.setDbStatus(mDbId, Bio.DISABLED);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected void doSaveEditor() {
        super.doSaveEditor();
        mPages.saveInput();
    }

    public static class PageGeneral extends TabView.PageFragment {
        /**
         * Both fields are bound when the fragment is constructed, to the data view's current
         * database editor and its editable record.
         */
        private final TPwdBase edb = g.dataView.getDbEditor().getEDb();
        private final TDatabaseEditor ed = g.dataView.getDbEditor();
        private EditText edDbName;
        private EditText edPassword;
        private EditText edPassword2;
        private EditText edDescription;
        private CheckBox cbUseBiometric;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_db_page_general, container, false);
            BaseActivity.alignEdits(vg);

            edDbName = (EditText) vg.findViewById(R.id.edDbName);
            edPassword = (EditText) vg.findViewById(R.id.edPassword);
            edPassword2 = (EditText) vg.findViewById(R.id.edPassword2);
            edDescription = (EditText) vg.findViewById(R.id.edDescription);
            cbUseBiometric = (CheckBox) vg.findViewById(R.id.cbUseBiometric);

            // The checkbox is shown only when biometrics are supported, and is pre-ticked only
            // when mUseBiometric is set.
            if (g.bio.isSupported()) {
                cbUseBiometric.setVisibility(View.VISIBLE);
                if (mUseBiometric)
                    cbUseBiometric.setChecked(true);
            }

            if (ed.getReadOnly()) {
                edDbName.setEnabled(false);
                edDescription.setEnabled(false);
                edPassword.setEnabled(false);
                edPassword2.setEnabled(false);
            }

            edDbName.setText(edb.getName());
            edDescription.setText(edb.getDescription());
            edPassword.setText(edb.getPassword());
            edPassword2.setText(ed.getPasswordVerify());

            // Run once before the watcher is attached so the confirm field starts in the right
            // state for the loaded password.
            passwordChanged();

            edPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    passwordChanged();
                }
            });

            if (savedInstanceState == null && !ed.getEditMode())
                edDbName.requestFocus();

            return vg;
        }

        @Override
        protected void saveInput() {
            edb.setName(edDbName.getText().toString());
            edb.setDescription(edDescription.getText().toString());
            edb.setPassword(edPassword.getText().toString());
            ed.setPasswordVerify(edPassword2.getText().toString());

            mUseBiometric = cbUseBiometric.isChecked();
        }

        private void passwordChanged() {
            // The confirm field is disabled while the password still equals the mask, meaning it
            // was not changed and needs no confirmation.
            edPassword2.setEnabled(!edPassword.getText().toString().equals(pwdbase.strEmptyPass));
        }
    }

    public static class PageCloud extends TabView.PageFragment {
        private final TPwdBase edb = g.dataView.getDbEditor().getEDb();
        private final TDatabaseEditor ed = g.dataView.getDbEditor();
        private ComboBox spProvider;
        private TStringList mDriveCodes;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_db_page_cloud, container, false);
            ((TextView) vg.findViewById(R.id.txCloudDescr)).setText(g.T(R.string.cloud_descr, g.appName, "Android, Windows"));
            spProvider = (ComboBox) vg.findViewById(R.id.spCloudProvider);

            mDriveCodes = TStringList.Create();
            TStringList driveNames = TStringList.Create();
            g.app.getWebSync().GetDrives(mDriveCodes, driveNames);
            driveNames.Insert(0, g.T(R.string.no_sync));

            // Item 0 is the inserted "no sync" entry, so a known code maps to its code index plus
            // one; with codes [X,Y] and provider Y, IndexOf gives 1 and item 2 is selected. An
            // unknown code is appended with an "(unsupported)" label and selected.
            int driveIndex = 0;
            String dbDriveCode = ed.getCloudProvider();
            if (!dbDriveCode.equals("")) {
                driveIndex = mDriveCodes.IndexOf(dbDriveCode);
                if (driveIndex >= 0)
                    driveIndex++;
                else
                    driveIndex = driveNames.Add(dbDriveCode + " (unsupported)");
            }

            spProvider.getItems().add(driveNames);
            driveNames.Free();

            spProvider.setItemIndex(driveIndex);
            // Only premium users can change the provider.
            spProvider.setEnabled(g.isPremium());

            ((BaseActivity)getActivity()).addPremiumBanner(vg.findViewById(R.id.panPremium));
            return vg;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // mDriveCodes lives as long as the fragment because saveInput maps the selected item
            // back to a code.
            mDriveCodes.Free();
        }

        @Override
        protected void saveInput() {
            int selIndex = spProvider.getItemIndex();
            // Item 0, or no selection, clears the provider. The appended unsupported entry lies
            // past the end of mDriveCodes, so selecting it leaves the provider unchanged.
            if (selIndex <= 0) {
                ed.setCloudProvider("");
            }
            else {
                selIndex--;
                if (selIndex < mDriveCodes.getCount())
                    ed.setCloudProvider(mDriveCodes.getStrings(selIndex));
            }
        }
    }

    @Override
    protected void doActivateField(int field) {
        // The General tab is activated before getActivePage so the returned page holds the edit to
        // focus; other field codes are ignored.
        switch (field) {
            case pwdmgrapp.fieldName:
            case pwdmgrapp.fieldPassword:
                mPages.setActivePage(PageGeneral.class);
                PageGeneral page = (PageGeneral) mPages.getActivePage();
                if (field == pwdmgrapp.fieldName)
                    page.edDbName.requestFocus();
                else if (field == pwdmgrapp.fieldPassword)
                    page.edPassword.requestFocus();
                break;
        }
    }
}
