/*
 * Shows a folder's fields in a drag-sortable list and lets the user reorder, add, edit and delete
 * them through one field list editor. show() registers that editor for this activity, then runs
 * CustomizeFields in a modal background task. The adapter reads rows from the editor's field list,
 * and a drop calls DragItem. Add and delete run as static modal tasks that fetch the editor again
 * from g.app's data view. On success they post an UpdateListEvent on the bus, and
 * onUpdateListEvent refreshes the list and scrolls to the current item.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.otto.Subscribe;

import pas.pwdmgrapp;
import pas.system;

public class EditFieldsActivity extends BaseEditorActivity {

    private DragSortListView lvFields;
    private FieldsAdapter mAdapter;
    private pwdmgrapp.TFieldListEditor mEditor;

    /**
     * Only a touch on the imgDragHandle view of a row can start a drag; ON_DOWN is the drag start
     * mode and CLICK_REMOVE is the remove mode.
     */
    private static class DragController extends DragSortController {

        public DragController(DragSortListView lv) {
            super(lv, R.id.imgDragHandle, ON_DOWN, CLICK_REMOVE);
        }

    }

    static class FieldsAdapter extends BaseAdapter implements DragSortListView.DropListener {

        private final pwdmgrapp.TFieldsEditorFieldList mFields;
        private final LayoutInflater inflater;
        /**
         * Stays -1 until the first freshly inflated row stores its own left padding as the base
         * indent. Recycled rows already carry the extra indent that getView adds, so reading their
         * padding would make the indent grow each time a row is reused.
         */
        private int mPadding = -1;
        private final pwdmgrapp.TFieldListEditor mEditor;

        FieldsAdapter(Context context, pwdmgrapp.TFieldListEditor editor) {
            inflater = LayoutInflater.from(context);
            mEditor = editor;
            mFields = new pwdmgrapp.TFieldsEditorFieldList(editor.getFields());
        }

        @Override
        public void drop(int from, int to) {
            // The list is only redrawn when DragItem reports that the move took effect.
            if (mEditor.DragItem(from, to)) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mFields.getCount();
        }

        @Override
        public Object getItem(int i) {
            return mFields.getItems(i);
        }

        @Override
        public long getItemId(int i) {
            // The id comes from the item's pointer rather than its position, so it stays with the
            // item after a reorder; hasStableIds declares this.
            return system.Pointer(mFields.getItems(i));
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FieldItem holder;

            // A new row caches its child views in a FieldItem tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.field_item, parent, false);
                holder = new FieldItem();
                holder.title = convertView.findViewById(R.id.txCaption);
                holder.descr = convertView.findViewById(R.id.txDescr);
                holder.imgDrag = convertView.findViewById(R.id.imgDragHandle);
                convertView.setTag(holder);
                if (mPadding < 0) {
                    mPadding = convertView.getPaddingLeft();
                }
            }
            else {
                holder = (FieldItem)convertView.getTag();
            }

            pwdmgrapp.TFieldsEditorField field = new pwdmgrapp.TFieldsEditorField(mFields.getItems(position));
            holder.title.setText(field.getName());

            // Field rows are indented past section rows. For example, with a base of 10 px and
            // g.dp(16) giving 32, a field row gets 42 px and a section row keeps 10.
            int paddLeft = mPadding;
            int style;
            // field type 0 is shown as a section row without description
            if (field.getFieldType() == 0) {
                holder.descr.setVisibility(View.GONE);
                style = R.style.FolderText;
            }
            else {
                paddLeft += g.dp(16);
                holder.descr.setText(g.app.GetFieldTypeText(field.getFieldType(), field.getFieldSubType()));
                holder.descr.setVisibility(View.VISIBLE);
                style = R.style.RecordText;
            }
            TextViewCompat.setTextAppearance(holder.title, style);
            int v = g.dp(2);
            convertView.setPadding(paddLeft, v, convertView.getPaddingRight(), v);
            g.setIconFilter(holder.imgDrag, true, false);
            return convertView;
        }

        private class FieldItem {
            TextView title;
            TextView descr;
            ImageView imgDrag;

            private FieldItem() {}
        }
    }

    private static class UpdateListEvent {}

    /**
     * The editor is registered before the background CustomizeFields call starts.
     */
    public static void show() {
        registerEditor(g.dataView.getFieldListEditor(), EditFieldsActivity.class);
        new _BgTask().executeModal();
    }

    private static class _BgTask extends g.ModalTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            g.dataView.CustomizeFields();
            return null;
        }

    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_fields);
        createBottomToolbar(R.menu.fields_list_bottom_menu);

        lvFields = findViewById(R.id.lvFields);
        // Wraps the base class's generic editor in the field list editor type.
        mEditor = new pwdmgrapp.TFieldListEditor(super.mEditor);

        mAdapter = new FieldsAdapter(this, mEditor);
        lvFields.setAdapter(mAdapter);
        DragController dragController = new DragController(lvFields);
        dragController.setBackgroundColor(g.getThemeColor(R.attr.colorBgHighlight));
        lvFields.setFloatViewManager(dragController);
        // The controller must be both the float view manager and the touch listener for handle
        // drags to work.
        lvFields.setOnTouchListener(dragController);

        registerForContextMenu(lvFields);
        setSubtitle(mEditor.getFolder().getName());
        lvFields.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap selects the row and opens it for editing as an existing field.
                mEditor.setCurItem(position);
                addField(true, false);
            }
        });

        mPremiumOnlyContainerId = R.id.panPremium;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.miNewField:
                addField(false, false);
                return true;

            case R.id.miNewSection:
                addField(false, true);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The menu is only built for a row of the list at a valid position, and only when the
        // editor allows that row to be deleted. Returning early leaves the menu empty.
        if (v != lvFields) return;

        int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
        if (position < 0) return;
        mEditor.setCurItem(position);
        if (!mEditor.CanDeleteItem()) return;

        menu.clear();
        getMenuInflater().inflate(R.menu.fields_list_popup, menu);

        pwdmgrapp.TFieldsEditorField field = new pwdmgrapp.TFieldsEditorField(mEditor.getFields().getItems(position));
        menu.setHeaderTitle(field.getName());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.miDelete:
                deleteField();
                return true;

            default:
                return super.onContextItemSelected(item);

        }
    }

    @Subscribe
    public void onUpdateListEvent(UpdateListEvent event) {
        updateList();
    }

    private void updateList() {
        mAdapter.notifyDataSetChanged();
        // Keeps the editor's current item on screen after an add or delete.
        g.ensureListRowVisible(lvFields, mEditor.getCurItem());
    }

    /**
     * Holds no reference to the activity. The result reaches the activity only through the bus
     * event that onUpdateListEvent receives.
     */
    private static class DeleteFieldTask extends g.ModalTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return g.app.getDataView().getFieldListEditor().DeleteItem();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                bus.post(new UpdateListEvent());
            }
        }

    }

    private void deleteField() {
        new DeleteFieldTask().executeModal();
    }

    private static class AddFieldTask extends g.ModalTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // params[0] is the edit flag and params[1] is the section flag, in the order addField
            // passes them.
            return g.app.getDataView().getFieldListEditor().AddField(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                bus.post(new UpdateListEvent());
            }
        }

    }

    private void addField(boolean edit, boolean section) {
        // Both the field and the section editor activities are registered before the task runs.
        registerEditor(mEditor.getFieldEditor(), AddFieldActivity.class);
        registerEditor(mEditor.getSectionEditor(), AddSectionActivity.class);
        // A new field or section starts with no current item (-1). An edit keeps the row chosen by
        // the tap.
        if (!edit) mEditor.setCurItem(-1);
        new AddFieldTask().executeModal(edit, section);
    }

}
