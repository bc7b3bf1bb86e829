/*
 * Opens one database and closes it from the menu. It checks that no database or folder is current,
 * that the database is marked inactive, and that the list shows it again.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Close database closes it and shows the list with it closed. */
@RunWith(RobolectricTestRunner.class)
public class CloseDatabaseTest {
    @Test
    public void closeReturnsToTheList() {
        Host host = new Host();
        host.database("Work", "pass1234");
        MainActivity main = host.launch();
        host.open(main, 0, "pass1234");

        host.press(main, R.id.miCloseDb);
        // Closing finishes asynchronously, so the checks wait until no folder is current.
        host.until("database closed", () -> g.app.getCurFolder() == null);
        host.settle();
        assertNull(g.app.getCurDb());
        assertFalse(Host.core().databases.get(0).active);
        assertEquals(Arrays.asList("Work"), Host.rows(main.dataView));
    }
}
