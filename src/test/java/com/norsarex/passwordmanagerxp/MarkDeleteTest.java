/*
 * Builds a database holding a folder "Old" and two records, "Alpha" and "Beta". It marks the
 * folder and Beta, deletes them after confirming, and checks both the list and the saved file. It
 * then closes the database and deletes the database itself from the top-level list, which removes
 * its file and its entry.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import pas.pwdbase_impl;

/** Mark items, delete them after the question; at the top level a closed database. */
@RunWith(RobolectricTestRunner.class)
public class MarkDeleteTest {
    @Test
    public void markAndDelete() throws Exception {
        Host host = new Host();
        File file = host.database("Home", "pass1234", db -> {
            Host.folder(db, "Old");
            Host.record(db, "Alpha", "a", "1");
            Host.record(db, "Beta", "b", "2");
        });
        MainActivity main = host.launch();
        host.open(main, 0, "pass1234");

        // The long press marks row 0, the folder, and turns on mark mode. In mark mode a tap marks
        // a row instead of opening it, so row 2, Beta, becomes the second mark.
        host.longPressRow(main.dataView, 0);
        assertTrue(main.dataView.isMarkMode);
        host.tapRow(main.dataView, 2);
        host.press(main, R.id.miDelete);
        assertEquals("Delete the 2 marked item(s)?", host.answer("Yes"));
        host.settle();
        assertFalse(main.dataView.isMarkMode);
        assertEquals(Arrays.asList("Alpha | a"), Host.rows(main.dataView));
        pwdbase_impl.Base saved = pwdbase_impl.Base.readHeader(file);
        saved.open("pass1234");
        // Only Alpha remains in the file, so the deletion was saved and not just shown.
        assertEquals(1, saved.items.size());

        host.press(main, R.id.miCloseDb);
        host.until("closed", () -> g.app.getCurFolder() == null);
        host.settle();
        // With the database closed the list shows databases, so row 0 is the database itself and
        // delete removes its file.
        host.longPressRow(main.dataView, 0);
        host.press(main, R.id.miDelete);
        host.answer("Yes");
        host.settle();
        assertFalse(file.exists());
        assertEquals(0, g.app.getDatabases().getCount());
    }
}
