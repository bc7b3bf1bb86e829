/*
 * Opening field customization without premium shows the purchase button, and save then leads to
 * the purchase screen. With premium, the test adds a field to General, adds a field with options
 * to Dates, and adds a section Extra. It renames the first new field, drags the options field into
 * Extra, and finds that Title cannot be deleted while User name can. After saving, it checks
 * stored values, the tabs of a new record, a default value and the option values.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Customizing the fields of a folder, behind the premium check. */
@RunWith(RobolectricTestRunner.class)
public class CustomizeFieldsTest {
    /**
     * Reads the caption of every adapter row, section headers included, which is why General and
     * Dates appear among the names.
     */
    private static List<String> names(DragSortListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter a = list.getInputAdapter();
        for (int i = 0; i < a.getCount(); i++)
            names.add(((TextView) a.getView(i, null, list).findViewById(R.id.txCaption)).getText().toString());
        return names;
    }

    /**
     * Adds one field through the editor: name, default value and section id. A nonzero option id
     * also picks that option and enters the values red, green and blue. Confirming returns to the
     * field list.
     */
    private EditFieldsActivity addField(Host host, EditFieldsActivity list, String name, String defaultValue, int option, int section) {
        host.press(list, R.id.miNewField);
        AddFieldActivity field = host.waitFor(AddFieldActivity.class);
        host.settle();
        Host.type(field, R.id.edFieldName, name);
        Host.type(field, R.id.edDefaultValue, defaultValue);
        ((ComboBox) field.findViewById(R.id.spSection)).setSelectedId(section);
        if (option != 0) {
            ((ComboBox) field.findViewById(R.id.spFieldOption)).setSelectedId(option);
            host.settle();
            host.click(field, R.id.btOptions);
            EditValuesActivity values = host.waitFor(EditValuesActivity.class);
            Host.type(values, R.id.edValues, "red\ngreen\nblue");
            host.press(values, android.R.id.button1);
            host.waitFor(AddFieldActivity.class);
        }
        host.press(field, android.R.id.button1);
        return host.waitFor(EditFieldsActivity.class);
    }

    @Test
    public void customizeFields() {
        Host host = new Host();
        host.database("Home", "pass1234", db ->
                Host.record(db, "Mail", "bob", "x").values.put(db.fields.byName("Created").id, "45000"));
        MainActivity main = host.launch();
        host.open(main, 0, "pass1234");

        host.press(main, R.id.miCustomizeFields);
        EditFieldsActivity list = host.waitFor(EditFieldsActivity.class);
        host.settle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.btPurchase).getVisibility());
        host.press(list, R.id.miSave);
        host.waitFor(PurchaseActivity.class).finish();
        list = host.waitFor(EditFieldsActivity.class);
        list.onBackPressed();
        main = host.waitFor(MainActivity.class);

        host.setPremium();
        host.press(main, R.id.miCustomizeFields);
        list = host.waitFor(EditFieldsActivity.class);
        host.settle();
        DragSortListView fields = list.findViewById(R.id.lvFields);
        // Each section is followed by its own fields in order.
        assertEquals(Arrays.asList("General", "Title", "User name", "Password", "URL", "Notes",
                "Dates", "Created", "Modified", "Expires", "Modified by"), names(fields));

        // Account joins General after Notes, and Colour, with option 4, joins Dates after Modified
        // by. The new section Extra is appended last.
        list = addField(host, list, "Account", "personal", 0, 0);
        list = addField(host, list, "Colour", "", 4, 1);
        host.press(list, R.id.miNewSection);
        AddSectionActivity section = host.waitFor(AddSectionActivity.class);
        Host.type(section, R.id.edName, "Extra");
        host.press(section, android.R.id.button1);
        list = host.waitFor(EditFieldsActivity.class);
        host.settle();
        assertEquals(Arrays.asList("General", "Title", "User name", "Password", "URL", "Notes", "Account", "Dates",
                "Created", "Modified", "Expires", "Modified by", "Colour", "Extra"), names(fields));

        // Row 6 is Account, which is renamed to Account type.
        host.tapRow(fields, 6);
        AddFieldActivity field = host.waitFor(AddFieldActivity.class);
        host.settle();
        Host.type(field, R.id.edFieldName, "Account type");
        host.press(field, android.R.id.button1);
        list = host.waitFor(EditFieldsActivity.class);
        ((DragSortListView.DropListener) fields.getInputAdapter()).drop(12, 13);
        host.settle();

        com.android.internal.view.menu.ContextMenuBuilder menu = new com.android.internal.view.menu.ContextMenuBuilder(list);
        // Row 1 is Title and gets no menu items. The same menu object is then filled for row 2,
        // User name, whose delete is confirmed.
        list.onCreateContextMenu(menu, fields, new AdapterView.AdapterContextMenuInfo(null, 1, 0));
        assertEquals("Title is fixed", 0, menu.size());
        list.onCreateContextMenu(menu, fields, new AdapterView.AdapterContextMenuInfo(null, 2, 0));
        list.onContextItemSelected(menu.findItem(R.id.miDelete));
        assertEquals("Delete \"User name\"?", host.answer("Yes"));
        assertEquals(Arrays.asList("General", "Title", "Password", "URL", "Notes", "Account type", "Dates", "Created",
                "Modified", "Expires", "Modified by", "Extra", "Colour"), names(fields));

        host.press(list, R.id.miSave);
        main = host.waitFor(MainActivity.class);
        host.settle();
        pas.pwdbase_impl.Folder folder = Host.core().dataView.curFolder;
        // The record still holds the values it was given, including the user bob stored under the
        // deleted User name, so a reused id would show one of them instead of "".
        assertEquals("a new field takes no old field's id", "",
                ((pas.pwdbase_impl.Record) folder.items.get(0)).value(folder.fields.byName("Account type")));
        host.press(main, R.id.miNewRecord);
        AddRecordActivity rec = host.waitFor(AddRecordActivity.class);
        host.settle();
        TabLayout tabs = rec.findViewById(R.id.tabs);
        // The three tabs are General, Dates and Extra, with Extra at index 2 because Colour now
        // lives there.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Extra", tabs.getTabAt(2).getText().toString());
        assertEquals("personal", ((TextView) rec.findViewById(5)).getText().toString());
        // Colour was given the option values red, green and blue, so green is among them.
        assertTrue(Host.core().dataView.curFolder.fields.byName("Colour").dicValues.contains("green"));
    }
}
