/*
 * Shows one password-database record in tabbed pages, either read-only or editable, and writes
 * changes back to the record editor. The static RecEditor receives the editor's create, show,
 * activate-field, save and done events. It builds one FieldInfo per editor field and one tab per
 * field category, then starts this activity. Each TabSheet fragment builds the controls for its
 * category's fields from that shared state and writes their values back when its view is
 * destroyed. Saving validates in a background task before the activity finishes, and finish()
 * calls done() on the task that doShow started.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import pas.classes;
import pas.pwdbase;
import pas.pwdmgrapp;
import pas.system;

/**
 * The activity and its fragments read all record data through the static RE, so the activity works
 * only while a RecEditor has been created and shown.
 */
public class AddRecordActivity extends BaseActivity {
    ViewPager mViewPager;
    TabsAdapter mSectionsPagerAdapter;
    TabLayout mTabs;
    ActionBar mActionBar;
    private int mCurPopupCtrl;

    /**
     * Holds the editor state shared by the activity, the tab fragments and the editor callbacks.
     * It is not assigned in this class, and onCreate closes the activity at once when it is null.
     */
    static public RecEditor RE;
    /**
     * Used only as a key for View.setTag(int, Object), which needs a resource id as key. An
     * existing string id therefore serves as the key under which buttons store their field's
     * control index.
     */
    final static int tagCtrlIdx = R.string.app_name;

    /**
     * Links one editor field to the views built for it: ed is the value control, ctrl is the
     * show-password button or the category image, ctrl2 is the row of password buttons, row is the
     * whole line, and TabIdx is the tab that built them. The view references are null while that
     * tab's view does not exist.
     */
    static private class FieldInfo {

        pwdmgrapp.TRecordEditorField fi;
        View ed;
        View ctrl;
        View ctrl2;
        LinearLayout row;
        int TabIdx;
    }

    /**
     * Bridges the record editor's events to this UI. mTabs maps a category number to its tab
     * title, and SparseArray keeps keys sorted ascending, so a tab's position is the rank of its
     * category. For example, categories 3 and 0 give page 0 for category 0 and page 1 for category
     * 3.
     */
    static public class RecEditor {
        pwdmgrapp.TRecordEditor red;
        private AddRecordActivity activity;
        private g.UiTask<Void, Void> uitask;

        // shared data
        private final SparseArray<String> mTabs = new SparseArray<>();
        /**
         * Holds one entry per editor field, in editor order. Because doShow appends to an empty
         * list and sets each control index to the loop index, a field's control index equals its
         * position here.
         */
        private final ArrayList<FieldInfo> mFields = new ArrayList<>();
        /**
         * doCreate copies this value, inverted, into mEditing. While it is false, the created,
         * modified and modified-by rows are hidden.
         */
        boolean mEditMode;
        /**
         * True while controls accept input; it decides the menu, the title and each field's
         * enabled state.
         */
        boolean mEditing;
        /**
         * doCreate clears it, a successful validation or needCloseForm in editing mode sets it,
         * and back clears it; doShow returns it.
         */
        boolean mResult;

        /**
         * Registers five local event classes on the editor, so each editor callback calls the
         * matching do method of this instance.
         */
        public RecEditor() {
            red = g.app.getDataView().getRecordEditor();
            class _CreateEvent extends pwdmgrapp.TEditorEvent {
                @Override
                protected void Execute(pwdmgrapp.TCustomEditor edt) {
                    doCreate(edt);
                }
            }
            red.setOnCreate(new _CreateEvent());
            class _ShowEvent extends pwdmgrapp.TEditorResEvent {
                @Override
                protected boolean Execute(pwdmgrapp.TCustomEditor edt) {
                    return doShow(edt);
                }
            }
            red.setOnShow(new _ShowEvent());
            class _DoneEvent extends pwdmgrapp.TEditorEvent {
                @Override
                protected void Execute(pwdmgrapp.TCustomEditor edt) {
                    doDone(edt);
                }
            }
            red.setOnDone( new _DoneEvent());
            class _SaveEvent extends pwdmgrapp.TEditorResEvent {
                @Override
                protected boolean Execute(pwdmgrapp.TCustomEditor edt) {
                    return doSave(edt);
                }
            }
            red.setOnSave(new _SaveEvent());
            class _ActivateFieldEvent extends pwdmgrapp.TActivateFieldEvent {
                @Override
                protected void Execute(pwdmgrapp.TCustomEditor edt, int FieldIdx) {
                    doActivateField(edt, FieldIdx);
                }
            }
            red.setOnActivateField(new _ActivateFieldEvent());
        }

        /**
         * Copies one control's current content into its editor field: a ComboBox stores its text,
         * a check box stores "+" or an empty string, and an EditText stores its text. Fields whose
         * tab view is gone have ed null and are skipped; onDestroyView already stored their
         * values.
         */
        void doSaveField(FieldInfo field_data) {
            if (field_data.ed == null) {
                return;
            }

            if (field_data.ed instanceof ComboBox) {
                ComboBox cb = (ComboBox) field_data.ed;
                field_data.fi.setValue(cb.getText());
            } else if (field_data.ed instanceof CheckBox) {
                CheckBox cb = (CheckBox) field_data.ed;
                field_data.fi.setValue(cb.isChecked() ? "+" : "");
            } else if (field_data.ed instanceof EditText) {
                EditText ed = (EditText) field_data.ed;
                field_data.fi.setValue(ed.getText().toString());
            }
        }

        /**
         * Saves every field on the main thread, where views may be read, and always reports
         * success to the editor. Validation happens separately in doActionSave.
         */
        public boolean doSave(@SuppressWarnings("unused") pwdmgrapp.TCustomEditor edt) {
            // save all fields

            class _Task extends g.UiTask<Void, Void> {
                @Override
                protected void runInMainThread(Void status) {
                    for (FieldInfo field_data: mFields) {
                        doSaveField(field_data);
                    }
                    done();
                }
            }
            new _Task().execute();

            return true;
        }

        /**
         * Brings a field into view. On the main thread it selects the tab of the field's category
         * and focuses the field's control. The index is the control index, which equals the
         * position in mFields.
         */
        public void doActivateField(@SuppressWarnings("unused") pwdmgrapp.TCustomEditor edt, final int fld_idx) {
            class _Task extends g.UiTask<Integer, Void> {
                @Override
                protected void runInMainThread(Integer idx) {
                    FieldInfo field = mFields.get(idx);
                    // indexOfKey gives the sorted rank of the category, which is its pager
                    // position.
                    activity.mViewPager.setCurrentItem(mTabs.indexOfKey(field.fi.getField().getCategory()));
                    field.ed.requestFocus();
                    done();
                }
            }
            new _Task().execute(fld_idx);
        }

        /**
         * Applies view or edit mode to one field's controls. In view mode a row is hidden when its
         * value is empty, so a field with value "" disappears and one with "x" stays. In edit mode
         * every built row is shown.
         */
        private void setEditFieldState(FieldInfo field_data, boolean val) {
            if (field_data.ed == null) {
                return;  // not visible
            }

            // show field
            boolean fv;
            if (val) {
                fv = true;
            } else {
                fv = (field_data.fi.getValue().length() > 0);
            }
            field_data.row.setVisibility(fv ? LinearLayout.VISIBLE : LinearLayout.GONE);

            // enable field
            if (field_data.ed instanceof EditText) {
                EditText ed = (EditText) field_data.ed;
                // Editing restores the key listener stashed in the plain tag. Read-only fields and
                // view mode move the current listener into the tag and then remove it, so typing
                // no longer reaches the field.
                if (val && !field_data.fi.getReadOnly()) {
                    KeyListener kl = (KeyListener) ed.getTag();
                    if (kl != null) {
                        ed.setKeyListener(kl);
                    }
                    ed.setCursorVisible(true);
                } else {
                    KeyListener kl = ed.getKeyListener();
                    if (kl != null) {
                        ed.setTag(kl);
                    }
                    ed.setKeyListener(null);
                    ed.setCursorVisible(false);
                }
            } else if (field_data.ed instanceof ComboBox) {
                ComboBox cb = (ComboBox) field_data.ed;
                cb.setReadOnly(!val);
            } else if (field_data.ed instanceof CheckBox) {
                CheckBox cb = (CheckBox) field_data.ed;
                cb.setClickable(val);
            } else {
                field_data.ed.setEnabled(val);
            }

            // For the title field, ctrl is the category image, and the clickability of its parent
            // view follows the mode.
            if (field_data.ctrl instanceof ImageView) {
                View v = (View) field_data.ctrl.getParent();
                v.setClickable(val);
            }

            // password field: copy button in view mode, generate button in edit mode
            if (field_data.fi.getField().getFieldSubType() == pwdbase.fstPassword) {
                // Children 1 and 2 of the password button row are the copy and generate buttons,
                // in the order onCreateView adds them. View mode shows copy and edit mode shows
                // generate.
                ViewGroup g = (ViewGroup) field_data.ctrl2;
                View btn = g.getChildAt(1);
                btn.setVisibility(val ? View.GONE : View.VISIBLE);
                btn = g.getChildAt(2);
                btn.setVisibility(val ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Resets the result and chooses the starting mode before the editor is shown.
         */
        public void doCreate(@SuppressWarnings("unused") pwdmgrapp.TCustomEditor edt) {
            mResult = false;
            mEditing = !mEditMode;
        }

        /**
         * Builds a FieldInfo for each editor field and a tab entry for each distinct category,
         * then starts this activity from the current activity on the main thread. A category
         * number at or beyond the parent's category count gets an empty tab title.
         */
        public boolean doShow(@SuppressWarnings("unused") pwdmgrapp.TCustomEditor edt) {
            // prepare data and run activity
            for (int idx = 0; idx < red.getFields().getCount(); idx++) {
                FieldInfo field_data = new FieldInfo();
                field_data.fi = new pwdmgrapp.TRecordEditorField(red.getFields().getItems(idx));
                field_data.fi.setCtrlIndex(idx);
                mFields.add(field_data);

                pwdbase.TPwdField fld = field_data.fi.getField();

                short category = fld.getCategory();
                // Skips categories already present, so each category gets exactly one tab.
                if (mTabs.indexOfKey(category) < 0) {
                    String category_name;
                    if (category < fld.getParent().getCategories().getCount()) {
                        category_name = fld.getParent().getCategories().getStrings(category);
                    } else {
                        category_name = "";
                    }
                    mTabs.put(category, category_name);
                }
            }

            class _Task extends g.UiTask<Void, Void> {
                @Override
                protected void runInMainThread(Void status) {
                    Intent intent = new Intent(g.appContext, AddRecordActivity.class);
                    g.curActivity.startActivity(intent);
                }
            };
            // Kept so that finish() can call done() on it; the task itself never calls done().
            uitask = new _Task();
            uitask.execute();

            // Returns mResult as it stands once execute() has returned.
            return mResult;
        }

        /**
         * On the main thread, drops all fields and tabs, tells the pager that its page count is
         * now zero, and releases the activity reference.
         */
        public void doDone(@SuppressWarnings("unused") pwdmgrapp.TCustomEditor edt) {
            // destroy data
            class _Task extends g.UiTask<Void, Void> {
                @Override
                protected void runInMainThread(Void status) {
                    mFields.clear();
                    mTabs.clear();
                    activity.mSectionsPagerAdapter.notifyDataSetChanged();
                    activity = null;
                    done();
                }
            }
            new _Task().execute();
        }
    }

    /**
     * Supplies one TabSheet per category; it counts and titles the pages from RE.mTabs.
     */
    static public class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TabSheet.newInstance(position);
        }

        @Override
        public int getCount() {
            return RE.mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return RE.mTabs.valueAt(position);
        }
    }

    /**
     * Stores the control's current text into the field first, so the edits made on screen are what
     * gets copied.
     */
    private void copyToClipboard(final FieldInfo field) {
        // save field before copying to clipboard
        RE.doSaveField(field);
        // force password verifying before copy
        if (field.fi.getField().getFieldSubType() == pwdbase.fstPassword
                && field.fi.getValue().equals(pwdbase.strEmptyPass)) {

            // The masked value means the protected value is not loaded yet. It is loaded first
            // and copied only if loading succeeds. On failure nothing is copied and no message
            // appears.
            class Task extends g.ModalTask<FieldInfo, Void, Boolean> {
                private FieldInfo F;
                @Override
                protected Boolean doInBackground(FieldInfo... params) {
                    // Keeps the field so that onPostExecute can reach its control.
                    F = params[0];
                    pwdmgrapp.TRecordEditorField fld = F.fi;
                    return fld.LoadProtectedField();
                }

                @Override
                protected void onPostExecute(final Boolean res) {
                    super.onPostExecute(res);
                    if (res) {
                        EditText ed = (EditText) F.ed;
                        ed.setText(F.fi.getValue());
                        copyToClipboardDirect(F);
                    }
                }
            }
            new Task().executeModalNonBlocking(field);
        } else {
            copyToClipboardDirect(field);
        }
    }

    /**
     * Passwords go through the protected clipboard copy and other values through the plain text
     * copy. Both then show a short toast naming the field.
     */
    private void copyToClipboardDirect(final FieldInfo field) {
        // copy to clipboard
        if (field.fi.getField().getFieldSubType() == pwdbase.fstPassword) {
            g.app.ClipboardCopyProtected( field.fi.getValue() );
        } else {
            g.app.ClipboardCopyText( field.fi.getValue() );
        }
        Toast.makeText(this, String.format(g.T(R.string.copy_clipboard_done), field.fi.getField().getFieldName()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Without an editor there is nothing to show, so the activity closes at once. Passing null to
     * super.onCreate keeps saved fragments from being restored, since TabSheet reads RE when it
     * builds its view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (RE == null) {
            super.onCreate(null);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record);
        // The editor keeps this reference so that doActivateField, doDone and the copy button can
        // reach the pager, the adapter and the copy logic.
        RE.activity = this;

        mActionBar = getSupportActionBar();

        // Editing shows the editor title; viewing shows the value of the record's title field.
        if (RE.mEditing) {
            mActionBar.setTitle(RE.red.getTitle());
        } else {
            mActionBar.setTitle(RE.red.getRec().getFields().getTitleField().getAsString());
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each of the tabs.
        mSectionsPagerAdapter = new TabsAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabs = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their labels from the pager adapter's page titles.
        mTabs.setupWithViewPager(mViewPager);
    }

    /**
     * In editing mode a close request counts as accepted and finishes the activity; otherwise the
     * base class handles it.
     */
    @Override
    void needCloseForm() {
        if (RE.mEditing) {
            RE.mResult = true;
            finish();
        } else {
            super.needCloseForm();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (RE == null) {
            return false;
        }
        int menu_id;
        // Uses dialog_menu while editing and add_record in view mode. doActionEdit invalidates the
        // menu so that it is rebuilt after the switch.
        if (RE.mEditing) {
            menu_id = R.menu.dialog_menu;
        } else {
            menu_id = R.menu.add_record;
        }
        getMenuInflater().inflate(menu_id, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.miEdit) {
            doActionEdit();
            return true;
        } else if (id == R.id.miSave) {
            doActionSave();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Validation runs in a modal background task, and only success sets mResult. Only then does
     * onPostExecute mark the record to be highlighted and finish. A failed validation leaves the
     * activity open with mResult unchanged.
     */
    private void doActionSave() {
        class _SaveTask extends g.ModalTask<Void,Void,Void> {
            @Override
            protected Void doInBackground(Void... params) {
                if (RE.red.Validate()) {
                    RE.mResult = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (RE.mResult) {
                    g.highlightItem = RE.red.getRec();
                    AddRecordActivity.this.finish();
                }
            }
        }
        new _SaveTask().executeModal();
    }

    /**
     * Switches every field that currently has controls to edit mode. Fields on tabs without views
     * get the mode when their TabSheet is built, because onCreateView applies RE.mEditing.
     */
    private void doActionEdit() {
        RE.mEditing = true;
        mActionBar.setTitle(RE.red.getTitle());
        for (int idx = 0; idx < RE.mFields.size(); idx++) {
            FieldInfo fi = RE.mFields.get(idx);
            RE.setEditFieldState(fi, RE.mEditing);
        }
        // Rebuilds the options menu so that onCreateOptionsMenu picks the editing menu.
        supportInvalidateOptionsMenu();
    }

    /**
     * Offers the copy popup for a field's control, except for editable fields in edit mode, where
     * no popup is built.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Control ids are the control index plus 1, set in onCreateView, so id 1 maps back to
        // field 0. The index is kept for onContextItemSelected.
        mCurPopupCtrl = v.getId() - 1;
        final FieldInfo field = RE.mFields.get(mCurPopupCtrl);
        if (RE.mEditing && !field.fi.getReadOnly())
            return;

        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.record_edit_popup, menu);

        menu.setHeaderTitle(field.fi.getField().getFieldName());

        // set focus to selected field
        v.requestFocus();
    }

    /**
     * Acts on the field remembered by the last onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.miClipCopy) {
            final FieldInfo field = RE.mFields.get(mCurPopupCtrl);
            copyToClipboard(field);
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds and tears down the controls of one category's fields. Its tab index comes from the
     * arguments and selects the category through RE.mTabs.keyAt.
     */
    static public class TabSheet extends Fragment {
        private static final String argTabIndex = "TabIndex";
        /**
         * Stays -1 until onCreateView reads the argument. onDestroyView and onSaveInstanceState
         * compare each field's TabIdx against it.
         */
        private int TabIndex = -1;
        private ImageView mCatImage;

        public TabSheet() {
        }

        /**
         * Passes the tab index through the arguments, so a recreated fragment gets the same tab.
         */
        public static TabSheet newInstance(int TabIdx) {
            TabSheet fragment = new TabSheet();
            Bundle args = new Bundle();
            args.putInt(argTabIndex, TabIdx);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Registers on the bus for image selection and computes a layout from the screen width. It
         * then builds a row for each field of this tab's category, applies the current mode, and
         * restores password visibility from saved state. onDestroyView undoes the bus
         * registration.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // get layout and controls
            g.bus.register(this);

            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.add_record_tab, container, false);
            TabIndex = this.getArguments().getInt(argTabIndex);
            int category = RE.mTabs.keyAt(TabIndex);

            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.container);
            TextView tv_dummy = new TextView(getActivity());

            EditText ed = new AppCompatEditText(getActivity());
            int w = getResources().getDisplayMetrics().widthPixels;
            // n estimates how many characters at the edit box's text size fit across the screen.
            float n = w/ed.getTextSize();

            // wide screens get the name and the value side by side;
            // the value column keeps room for at least 17 characters
            boolean is_tablet = (n >= 24);
            // name_width is the weight of the value column; the label takes the rest. With n = 24,
            // the default 0.7 gives 16.8 characters, below 17, so the weight becomes 17/24, about
            // 0.71. With n = 30 it gives 21 characters and 0.7 stays.
            float name_width = 0.7f;
            if (n * name_width < 17) {
                name_width = 17/n;
            }
            LinearLayout.LayoutParams p1, p2;
            int add_height = 0;
            if (is_tablet) {
                // Half the height difference between an edit box and a plain label. A positive
                // value pushes the label down through p1 and a negative one pushes the value down
                // through p2, so both line up. On narrow screens it stays 0, and p2.topMargin is
                // set to 0.
                add_height = (int) (ed.getTextSize() + ed.getPaddingTop() + ed.getPaddingBottom() - tv_dummy.getTextSize() - tv_dummy.getPaddingTop() - tv_dummy.getPaddingBottom()) / 2;

                p1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f - name_width);
                p1.rightMargin = g.dp(8);

                p2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, name_width);
            } else {
                // Narrow screens give the label small top and bottom margins and give both parts
                // the full width.
                p1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                p1.topMargin = g.dp(2);
                p1.bottomMargin = g.dp(2);

                p2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            }
            if (add_height > 0) {
                p1.topMargin = add_height;
            } else {
                p2.topMargin = -add_height;
            }

            // fill in layout
            pwdbase.TPwdField title_field = RE.red.getRec().getFields().getTitleField();
            // Walks all fields and keeps those of this tab's category. The loop index is the
            // position in mFields, which is also used in the saved visibility key.
            for (int idx = 0; idx < RE.mFields.size(); idx++) {
                final FieldInfo field = RE.mFields.get(idx);

                pwdmgrapp.TRecordEditorField fd = field.fi;
                pwdbase.TPwdField fld = fd.getField();
                if (fld.getCategory() != category)
                    continue;

                short field_type = fld.getFieldType();
                short sub_type = fld.getFieldSubType();

                LinearLayout row = new LinearLayout(getActivity());
                row.setBaselineAligned(false);
                // A row is horizontal by default, so only narrow screens switch it to vertical.
                if (!is_tablet) {
                    row.setOrientation(LinearLayout.VERTICAL);
                }
                layout.addView(row);

                TextView tv = new TextView(getActivity());
                tv.setText(fld.getFieldName());

                // Compares object identity through system.Pointer to find the record's title
                // field, which gets the category image beside its label.
                boolean is_title = system.Pointer(fld) == system.Pointer(title_field);
                if (is_title) {

                    LinearLayout title = new LinearLayout(getActivity());

                    LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    tp.gravity = Gravity.CENTER_VERTICAL;
                    title.addView(tv, tp);

                    LayoutInflater ch_inflater = LayoutInflater.from(getContext());
                    View v = ch_inflater.inflate(R.layout.icon_item, null);
                    // The image view is both the field's ctrl and the fragment's mCatImage, which
                    // updateCatImage draws into.
                    field.ctrl = mCatImage = (ImageView) v.findViewById(R.id.img);
                    updateCatImage();
                    tp = new LinearLayout.LayoutParams(g.dp(32), g.dp(32));
                    tp.gravity = Gravity.CENTER_VERTICAL;
                    title.addView(v, tp);

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens image selection; the choice comes back as an
                            // ImageSelectedEvent, which onImageSelected handles.
                            ImageSelectActivity.show(0, RE.red.getImageIndex());
                        }
                    });

                    row.addView(title, p1);
                } else {
                    row.addView(tv, p1);
                }

                field.row = row;

                View fe = null;
                // root_fe stays null except for passwords, whose edit box is wrapped together with
                // its buttons. The wrapper then goes into the row, while fe remains the value
                // control.
                View root_fe = fe;
                switch (field_type) {
                    case pwdbase.ftString:
                        // text input
                        EditText ed_edit = null;
                        // Dictionary fields use a ComboBox instead, so ed_edit stays null for them
                        // and the null check below skips setting its text.
                        if (sub_type != pwdbase.fstDictionary) {
                            ed_edit = (EditText) inflater.inflate(R.layout.editbox, rootView, false);
                        }
                        String value = fd.getValue();
                        switch (sub_type) {
                            case pwdbase.fstPassword:
                                // EditTextPassword
                                ed_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                // manage password
                                Button button = new Button(getActivity());
                                button.setText(g.T(R.string.show_password));
                                // The control index under tagCtrlIdx identifies the field in click
                                // handlers. The plain tag holds whether the password is currently
                                // shown and starts as false.
                                button.setTag(tagCtrlIdx, field.fi.getCtrlIndex());
                                button.setTag(false);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Button button = (Button) v;
                                        FieldInfo field = RE.mFields.get((Integer) button.getTag(tagCtrlIdx));
                                        EditText ed = (EditText) field.ed;

                                        // Hiding restores the masked input type, which installs a
                                        // key listener again, so view mode clears it.
                                        if ((Boolean) button.getTag()) {
                                            // hide password
                                            ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                            button.setText(g.T(R.string.show_password));
                                            button.setTag(false);
                                            if (!RE.mEditing) {
                                                ed.setKeyListener(null);
                                            }
                                        } else if (ed.getText().toString().equals(pwdbase.strEmptyPass)) {
                                            // load protected field
                                            class Task extends g.ModalTask<FieldInfo, Void, Boolean> {
                                                private FieldInfo F;
                                                @Override
                                                protected Boolean doInBackground(FieldInfo... params) {
                                                    F = params[0];
                                                    pwdmgrapp.TRecordEditorField fld = F.fi;
                                                    return fld.LoadProtectedField();
                                                }

                                                @Override
                                                protected void onPostExecute(final Boolean res) {
                                                    super.onPostExecute(res);
                                                    if (res) {
                                                        EditText ed = (EditText) F.ed;
                                                        ed.setText(F.fi.getValue());
                                                        showPasswordField(F);
                                                    }
                                                }
                                            }
                                            // The modal task loads the password; if loading fails,
                                            // the control and the button are left unchanged.
                                            new Task().executeModal(field);
                                        } else {
                                            showPasswordField(field);
                                        }
                                    }
                                });
                                // showPasswordField and setEditFieldState reach this button
                                // through ctrl.
                                field.ctrl = button;

                                Button button_copy = new Button(getActivity());
                                button_copy.setText(g.T(R.string.copy_password_clipboard));
                                button_copy.setTag(tagCtrlIdx, field.fi.getCtrlIndex());
                                button_copy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Button btn = (Button) v;
                                        FieldInfo field = RE.mFields.get((Integer) btn.getTag(tagCtrlIdx));
                                        RE.activity.copyToClipboard(field);
                                    }
                                });

                                Button button1 = new Button(getActivity());
                                button1.setText(g.T(R.string.generate_password));
                                button1.setTag(tagCtrlIdx, field.fi.getCtrlIndex());
                                button1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The control index goes to the generator as its target
                                        // and comes back as event.target in onPasswordGenerated.
                                        PasswordGeneratorActivity.show(false, v.getTag(tagCtrlIdx));
                                    }
                                });

                                // Restores a password that was visible when state was saved.
                                // field.ed is set early because showPasswordField reads it along
                                // with ctrl.
                                if (savedInstanceState != null && savedInstanceState.getBoolean("visible" + idx)) {
                                    field.ed = ed_edit;
                                    ed_edit.setTag(ed_edit.getKeyListener());
                                    showPasswordField(field);
                                }

                                // Button order matters: setEditFieldState toggles child 1 (copy)
                                // and child 2 (generate).
                                LinearLayout lin_layout = new LinearLayout(getActivity());
                                lin_layout.setOrientation(LinearLayout.HORIZONTAL);
                                lin_layout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                                lin_layout.addView(button_copy, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                                lin_layout.addView(button1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                                field.ctrl2 = lin_layout;

                                LinearLayout ed_layout = new LinearLayout(getActivity());
                                ed_layout.setOrientation(LinearLayout.VERTICAL);
                                ed_layout.addView(ed_edit);
                                ed_layout.addView(lin_layout);
                                root_fe = ed_layout;
                                fe = ed_edit;

                                break;
                            case pwdbase.fstURL:
                                // EditTextUrl
                                ed_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                                // open link in the browser on click
                                ed_edit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Links open only in view mode; in edit mode a tap does
                                        // nothing here.
                                        if (RE.mEditing) {
                                            return;
                                        }
                                        String url = ((TextView) field.ed).getText().toString();
                                        if (!url.contains(".")) {
                                            return;
                                        }
                                        if (!url.contains("://")) {
                                            url = "https://" + url;
                                        }
                                        // Failures to start a viewer, such as when no app handles
                                        // the link, are dropped silently.
                                        try {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                            browserIntent.setData(Uri.parse(url));
                                            g.curActivity.startActivity(browserIntent);
                                        } catch (Exception e) {
                                            // ignore exceptions
                                        }
                                    }
                                });
                                fe = ed_edit;
                                break;
                            case pwdbase.fstMultiline:
                                // EditNotes
                                ed_edit.setGravity(Gravity.TOP);
                                ed_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                ed_edit.setMaxLines(20);
                                fe = ed_edit;
                                break;
                            case pwdbase.fstDictionary:
                                // EditCombo
                                ComboBox ed_cb = new ComboBox(getActivity());
                                ed_cb.setNoSelectionText(g.T(R.string.combobox_no_item));
                                classes.TStringList vals = classes.TStringList.Create();
                                vals.setText(fd.getField().getDicValues());
                                ed_cb.getItems().add(vals);
                                // The stored value's position in the dictionary list selects the
                                // ComboBox item.
                                int j = vals.IndexOf(value);
                                ed_cb.setItemIndex(j);
                                vals.Free();
                                fe = ed_cb;
                                break;
                            default:
                                fe = ed_edit;
                                break;
                        }
                        if (ed_edit != null) {
                            ed_edit.setText(value);
                        }
                        break;
                    case pwdbase.ftDateTime:
                        // Non-persistent date fields and expiry fields get a date box. Any other
                        // date field has no break here and reaches the number editor below.
                        if (!fld.getIsPersistent() || sub_type == pwdbase.fstExpire) {
                            // EditDate
                            EditText ed_date = (EditText) inflater.inflate(R.layout.editbox, rootView, false);
                            ed_date.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                            ed_date.setText(fd.getValue());
                            fe = ed_date;
                            break;
                        }
                        // otherwise edited as a number
                    case pwdbase.ftInteger:
                    case pwdbase.ftFloat:
                        // EditNumber
                        EditText ed_num = (EditText) inflater.inflate(R.layout.editbox, rootView, false);
                        // Only ftFloat allows decimals. ftDateTime and ftInteger take whole numbers.
                        ed_num.setInputType((field_type == pwdbase.ftFloat ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0) | InputType.TYPE_CLASS_NUMBER);
                        ed_num.setText(fd.getValue());
                        fe = ed_num;
                        break;
                    case pwdbase.ftBoolean:
                        // check box
                        tv.setText(" ");
                        tv.setHeight(1);   // collapse the label
                        // Overrides performClick so that an unclickable check box, as set in view
                        // mode, does not toggle even when a click is performed on it directly. It
                        // still reports the click as handled.
                        class _CheckBox extends AppCompatCheckBox {
                            public _CheckBox(Context context) {
                                super(context);
                            }

                            @Override
                            public boolean performClick() {
                                return !isClickable() || super.performClick();
                            }
                        }
                        _CheckBox cb = new _CheckBox(getContext());
                        cb.setText(fld.getFieldName());
                        cb.setChecked(fd.getAsBoolean());
                        // Narrow screens give the check box vertical padding.
                        if (!is_tablet) {
                            cb.setPadding(0, g.dp(16), 0, g.dp(16));
                        }
                        fe = cb;
                        break;
                    default:
                        EditText ed_text = (EditText) inflater.inflate(R.layout.editbox, rootView, false);
                        ed_text.setText(fd.getValue());
                        fe = ed_text;
                        break;
                }
                if (fe instanceof EditText) {
                    final EditText ed_edit = (EditText) fe;
                    // setInputType above installs a key listener that matches the input type.
                    // Stashing it in the plain tag before clearing it lets setEditFieldState
                    // restore that listener when editing starts. This must stay after the
                    // setInputType calls, or the wrong listener is kept. A password shown again
                    // after recreation stashed its listener before view mode cleared it.
                    if (ed_edit.getKeyListener() != null)
                        ed_edit.setTag(ed_edit.getKeyListener());
                    // Every EditText starts without a key listener; setEditFieldState below
                    // restores it if the field is editable.
                    ed_edit.setKeyListener(null);
                    ed_edit.setCursorVisible(false);

                    // Read-only fields use the theme's secondary text color.
                    if (fd.getReadOnly()) {
                        ed_edit.setTextColor(g.getThemeColor(android.R.attr.textColorSecondary));
                    }
                }
                // Ids start at 1, so onCreateContextMenu can subtract 1 to get the control index.
                fe.setId(field.fi.getCtrlIndex() + 1);
                // Check boxes get no copy popup.
                if (!(fe instanceof CheckBox)) {
                    registerForContextMenu(fe);
                }
                field.ed = fe;
                // Records which tab built these controls, so onDestroyView and onSaveInstanceState
                // touch only their own fields.
                field.TabIdx = TabIndex;

                // enable/disable field
                RE.setEditFieldState(field, RE.mEditing);

                // Password fields place their wrapper in the row; all other fields place the
                // control itself.
                View al_v = root_fe != null? root_fe : fe;
                row.addView(al_v, p2);

                // The title field takes focus only on first creation in edit mode.
                if (is_title && savedInstanceState == null && RE.mEditing) {
                    fe.requestFocus();
                }
                // these fields are hidden unless in edit mode
                if (!RE.mEditMode) {
                    switch (sub_type) {
                        case pwdbase.fstCreated:
                        case pwdbase.fstModified:
                        case pwdbase.fstModifiedBy:
                            row.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }

            return rootView;
        }

        /**
         * Before the controls vanish, stores each of this tab's values in its editor field and
         * clears the view references. Later saves, mode switches and generated passwords then skip
         * those fields.
         */
        @Override
        public void onDestroyView() {
            g.bus.unregister(this);

            for (int idx = 0; idx < RE.mFields.size(); idx++) {
                FieldInfo field_data = RE.mFields.get(idx);
                if (field_data.TabIdx != TabIndex) {
                    continue;
                }
                RE.doSaveField(field_data);
                field_data.ed = null;
                field_data.ctrl = null;
                field_data.ctrl2 = null;
            }

            super.onDestroyView();
        }

        /**
         * Records which password fields on this tab are shown in clear text, keyed by "visible"
         * plus their mFields position, the same key that onCreateView reads.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            for (int idx = 0; idx < RE.mFields.size(); idx++) {
                FieldInfo field_data = RE.mFields.get(idx);
                if (field_data.TabIdx != TabIndex) {
                    continue;
                }
                // controls are gone once the view has been destroyed
                if (field_data.fi.getField().getFieldSubType() == pwdbase.fstPassword && field_data.ctrl != null) {
                    Button btn = (Button) field_data.ctrl;
                    if ((Boolean) btn.getTag()) {
                        outState.putBoolean("visible" + idx, true);
                    }
                }
            }
        }

        /**
         * Only the fragment holding the title field has mCatImage, so only that fragment updates
         * the editor's image index and redraws the icon.
         */
        @Subscribe
        public void onImageSelected(ImageSelectActivity.ImageSelectedEvent event) {
            if (event.target.equals(AddRecordActivity.class) && mCatImage != null) {
                RE.red.setImageIndex(event.selectedImageIndex);
                updateCatImage();
            }
        }

        /**
         * Switches a password box to visible text and the button to its hide label. Because
         * setInputType installs a key listener, view mode removes it again, so the shown password
         * cannot be edited.
         */
        private void showPasswordField(FieldInfo field) {
            EditText ed = (EditText) field.ed;
            Button button = (Button) field.ctrl;

            ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            button.setText(String.format(g.T(R.string.hide_password), field.fi.getField().getFieldName()));
            button.setTag(true);
            if (!RE.mEditing) {
                ed.setKeyListener(null);
            }
        }

        /**
         * Draws the image for the editor's current image index from the icon cache for the
         * record's database, then applies that index's filter.
         */
        private void updateCatImage() {
            int idx = RE.red.getImageIndex();
            Bitmap bitmap = g.iconCache.getIcon(idx, RE.red.getRec().getParentBase().getId());
            mCatImage.setImageBitmap(bitmap);
            g.iconCache.setIconFilter(mCatImage, idx);
        }
    }

    /**
     * Puts a generated password into the field whose control index travelled with the request. If
     * that tab's controls are gone, the password is dropped.
     */
    @Subscribe
    public void onPasswordGenerated(PasswordGeneratorActivity.PasswordGeneratorEvent event) {
        int index = ((Integer) event.target);
        FieldInfo field_data = RE.mFields.get(index);
        if (field_data.ed == null) {
            return;
        }

        EditText ed = (EditText) field_data.ed;
        ed.setText(event.password);
    }

    /**
     * Records the selected image index at activity level; the fragment holding the image redraws
     * it separately.
     */
    @Subscribe
    public void onImageSelected(ImageSelectActivity.ImageSelectedEvent event) {
        if (event.target.equals(AddRecordActivity.class)) {
            RE.red.setImageIndex(event.selectedImageIndex);
        }
    }

    /**
     * Besides closing the activity, calls done() on the show task that doShow started.
     */
    @Override
    public void finish() {
        super.finish();
        if (RE != null) {
            RE.uitask.done();
        }
    }

    /**
     * Back discards the result before closing.
     */
    @Override
    public void onBackPressed() {
        RE.mResult = false;
        finish();
    }
}
