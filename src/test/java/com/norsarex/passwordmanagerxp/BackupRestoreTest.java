/*
 * Starts from one database holding one record, and first checks that restore reports no backups.
 * Two saved edits then give two backups. From the database list, the test restores the backup at
 * row 1 and expects the record to read as first created again.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Each save keeps a backup; restore lists them by database and time and puts one back. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * Opens the first row, switches to edit mode, types the user name into the input addressed by
     * 2, saves, and waits until the main screen has settled.
     */
    private void editUser(Host host, MainActivity main, String user) {
        host.tapRow(main.dataView, 0);
        AddRecordActivity rec = host.waitFor(AddRecordActivity.class);
        host.settle();
        host.press(rec, R.id.miEdit);
        Host.type(rec, 2, user);
        host.press(rec, R.id.miSave);
        host.waitFor(MainActivity.class);
        host.settle();
    }

    @Test
    public void backupAndRestore() {
        Host host = new Host();
        host.database("Home", "pass1234", db -> Host.record(db, "Mail", "bob", "x"));
        MainActivity main = host.launch();
        host.press(main, R.id.miRestoreDb);
        assertEquals("There are no backups.", host.answer("OK"));

        host.open(main, 0, "pass1234");
        editUser(host, main, "robert");
        editUser(host, main, "rob");
        // Leaves the open database so that restore is started from the database list.
        main.onBackPressed();
        host.settle();

        host.press(main, R.id.miRestoreDb);
        RestoreDbActivity restore = host.waitFor(RestoreDbActivity.class);
        host.settle();
        ListView backups = restore.findViewById(R.id.lvBackups);
        List<String> rows = Host.rows(backups);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Home | "));
        // The test expects the backup at index 1 to hold the record as first created, with user
        // bob, as the final assertion checks.
        host.tapRow(backups, 1);
        assertTrue(host.answer("Yes").startsWith("Restore \"Home\""));
        main = host.waitFor(MainActivity.class);
        host.settle();
        host.open(main, 0, "pass1234");
        assertEquals("Mail | bob", Host.rows(main.dataView).get(0));
    }
}
