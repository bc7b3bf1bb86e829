/*
 * Starts the app with no databases and creates one through the database dialog. It tries in turn
 * an empty name, a confirmation that differs, and a three-character password, and each is refused
 * with its own message. After a valid save it checks three things: the dbs folder holds exactly
 * one file, db1.pmx; the list shows the name with its description; and the new database is the
 * active one.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** A new database from the database dialog is written, opened and listed. */
@RunWith(RobolectricTestRunner.class)
public class NewDatabaseTest {
    @Test
    public void newDatabaseIsWrittenAndListed() {
        Host host = new Host();
        MainActivity main = host.launch();
        // The action list is the first child of the data list's parent, and its row 0 opens the
        // dialog for a new database.
        ListView actions = (ListView) ((ViewGroup) main.dataView.getParent()).getChildAt(0);
        host.tapRow(actions, 0);
        AddDbActivity dialog = host.waitFor(AddDbActivity.class);
        host.settle();
        Host.type(dialog, R.id.edDbName, "");
        Host.type(dialog, R.id.edPassword, "secret1");
        Host.type(dialog, R.id.edPassword2, "secret1");
        host.press(dialog, R.id.miSave);
        // Each refusal leaves the dialog open and moves focus to the field at fault, which the
        // focus checks confirm.
        assertEquals("The database needs a name.", host.answer("OK"));
        assertTrue(dialog.findViewById(R.id.edDbName).hasFocus());

        Host.type(dialog, R.id.edDbName, "Home");
        Host.type(dialog, R.id.edPassword2, "secret2");
        host.press(dialog, R.id.miSave);
        assertEquals("The password and its confirmation differ.", host.answer("OK"));
        assertTrue(dialog.findViewById(R.id.edPassword).hasFocus());

        // Matching passwords of 3 characters are refused, since at least 4 are needed.
        Host.type(dialog, R.id.edPassword, "abc");
        Host.type(dialog, R.id.edPassword2, "abc");
        host.press(dialog, R.id.miSave);
        assertEquals("The password needs at least 4 characters.", host.answer("OK"));

        Host.type(dialog, R.id.edPassword, "secret1");
        Host.type(dialog, R.id.edPassword2, "secret1");
        Host.type(dialog, R.id.edDescription, "Family accounts");
        host.press(dialog, R.id.miSave);
        main = host.waitFor(MainActivity.class);
        host.settle();

        File dbs = new File(main.getFilesDir(), "dbs");
        // The file is named db1.pmx, not after the typed name "Home", and it is the only .pmx file
        // in the folder.
        assertEquals(Arrays.asList("db1.pmx"), Arrays.asList(dbs.list((d, n) -> n.endsWith(".pmx"))));
        assertEquals(View.VISIBLE, main.dataView.getVisibility());
        assertEquals(Arrays.asList("Home | Family accounts"), Host.rows(main.dataView));
        assertTrue(Host.core().databases.get(0).active);
    }
}
