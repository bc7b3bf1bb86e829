/*
 * Opens a database three ways. Cancelling the password prompt with back leaves it inactive. A
 * wrong password brings a message and then a new prompt. The right password opens it once the
 * biometrics question is declined. The open database then shows as the current folder and, with
 * its root folder, in the action bar.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A closed database opens with its password; a wrong one is refused, cancel keeps it closed. */
@RunWith(RobolectricTestRunner.class)
public class OpenDatabaseTest {
    @Test
    public void openAfterWrongPasswordAndCancel() {
        Host host = new Host();
        host.database("Work", "pass1234");
        MainActivity main = host.launch();
        assertEquals(Arrays.asList("Work"), Host.rows(main.dataView));

        host.tapRow(main.dataView, 0);
        // Back on the prompt cancels it, and the database must stay inactive.
        host.waitFor(PasswordPromptActivity.class).onBackPressed();
        host.waitFor(MainActivity.class);
        host.settle();
        assertFalse(Host.core().databases.get(0).active);

        host.tapRow(main.dataView, 0);
        host.enterPassword("wrong");
        assertEquals("The password for \"Work\" is wrong.", host.answer("OK"));
        // After the wrong-password message the prompt appears again without another tap on the
        // row.
        host.enterPassword("pass1234");
        assertTrue(host.answer("No").contains("biometrics"));
        host.waitFor(MainActivity.class);
        host.settle();
        assertEquals("Work", g.app.getCurFolder().getName());
        assertTrue(g.app.getCurDb().getActive());
        // The action bar's custom view shows the database name and the current folder, "Root",
        // joined by Host.texts.
        assertEquals("Work | Root", Host.texts(main.getSupportActionBar().getCustomView()));
    }
}
