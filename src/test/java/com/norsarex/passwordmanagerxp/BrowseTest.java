/*
 * Builds Home with a folder Mail (holding folder Old and record Inbox) and a record Router, then
 * walks down two levels. It checks the path spinner, goes up with back, and jumps to the root
 * through the spinner. Back at the top, the first press keeps the activity and the second closes
 * every database and finishes it. A relaunch then checks that opening a database and pressing back
 * leaves it active.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Enter folders, back goes up, the spinner jumps along the path, back twice at the top exits. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Test
    public void browseUpAndDown() {
        Host host = new Host();
        host.database("Home", "pass1234", db -> {
            pas.pwdbase_impl.Folder mail = Host.folder(db, "Mail");
            Host.folder(mail, "Old");
            Host.record(mail, "Inbox", "me", "x");
            Host.record(db, "Router", "admin", "y");
        });
        MainActivity main = host.launch();
        host.open(main, 0, "pass1234");
        // Folders show by name only; records show as "title | user".
        assertEquals(Arrays.asList("Mail", "Router | admin"), Host.rows(main.dataView));

        host.tapRow(main.dataView, 0);
        host.settle();
        assertEquals(Arrays.asList("Old", "Inbox | me"), Host.rows(main.dataView));
        host.tapRow(main.dataView, 0);
        host.settle();
        assertEquals("Old", g.app.getCurFolder().getName());
        Spinner path = main.getSupportActionBar().getCustomView().findViewById(R.id.spNavFolders);
        // Four entries while inside Old; as checked below, index 1 jumps to Home.
        assertEquals(4, path.getAdapter().getCount());

        main.onBackPressed();
        host.settle();
        assertEquals("Mail", g.app.getCurFolder().getName());
        path.setSelection(1);
        host.settle();
        assertEquals("Home", g.app.getCurFolder().getName());
        main.onBackPressed();
        host.settle();
        // A null current folder means the database list is showing, while the database itself
        // stays open.
        assertNull(g.app.getCurFolder());
        assertTrue(Host.core().databases.get(0).active);

        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // Closing on the second back press is asynchronous, so the test waits for it before
        // checking that the activity is finishing.
        host.until("all closed", () -> !Host.core().databases.get(0).active);
        assertTrue(main.isFinishing());
        host.settle();

        main = host.launch();
        host.open(main, 0, "pass1234");
        main.onBackPressed();
        host.settle();
        assertTrue("a second start opens the listed database", Host.core().databases.get(0).active);
    }
}
