/*
 * Builds a database that asks for a user logon, with an "admin" user holding all rights, a
 * "reader" holding read rights, and one record. The test opens it and fails one logon with a wrong
 * password. It then logs on as reader and checks that new record and delete are disabled. Finally
 * it logs off, logs on as admin and checks that both are enabled. The menu state is read after
 * each logon, so the rights of the logged-on user decide it.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pas.pwdbase_impl;

/** A database that requires logon; the user's rights decide the menus. */
@RunWith(RobolectricTestRunner.class)
public class LogonTest {
    /**
     * Adds a user to the database before it is saved. The id is the name in braces, so names must
     * differ within one test. The password is set through setPassword, not as a field.
     */
    private static void user(pwdbase_impl.Base db, String name, String password, String rights) {
        pwdbase_impl.User u = new pwdbase_impl.User();
        u.id = "{" + name + "}";
        u.name = name;
        u.rights = rights;
        u.setPassword(password);
        db.users.add(u);
    }

    /**
     * Fills the logon dialog and presses OK without waiting for what follows, so the caller
     * handles whichever comes next: a message box or the main screen.
     */
    private void logon(Host host, String user, String password) {
        UserLogonActivity logon = host.waitFor(UserLogonActivity.class);
        host.settle();
        ((ComboBox) logon.findViewById(R.id.cbUser)).setText(user);
        Host.type(logon, R.id.edPassword, password);
        host.press(logon, android.R.id.button1);
    }

    @Test
    public void rightsFollowTheUser() {
        Host host = new Host();
        host.database("Team", "pass1234", db -> {
            user(db, "admin", "adminpw", pwdbase_impl.Rights.ALL);
            user(db, "reader", "readpw", pwdbase_impl.Rights.READ);
            db.requireLogon = true;
            Host.record(db, "Server", "root", "x");
        });
        MainActivity main = host.launch();
        host.tapRow(main.dataView, 0);
        host.enterPassword("pass1234");
        logon(host, "reader", "nope");
        assertEquals("The user name or password is wrong.", host.answer("OK"));
        // After the message the logon dialog is on top again, and only the password is retyped.
        UserLogonActivity logon = host.waitFor(UserLogonActivity.class);
        Host.type(logon, R.id.edPassword, "readpw");
        host.press(logon, android.R.id.button1);
        // Declines the message box shown after a successful logon, as Host.open does.
        host.answer("No");
        main = host.waitFor(MainActivity.class);
        host.settle();
        assertFalse(main.findMenuItem(R.id.miNewRecord).isEnabled());
        assertTrue(main.findMenuItem(R.id.miLogoffUser).isVisible());
        ListView list = main.dataView;
        // Long-pressing row 0, with no view passed, puts the list in mark mode, where the state of
        // the delete item follows the user's rights.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        host.settle();
        assertFalse(main.findMenuItem(R.id.miDelete).isEnabled());
        // Back leaves mark mode before the logoff menu is used.
        main.onBackPressed();
        host.settle();

        host.press(main, R.id.miLogoffUser);
        host.settle();
        assertTrue(main.findMenuItem(R.id.miLogonUser).isVisible());
        host.press(main, R.id.miLogonUser);
        logon(host, "admin", "adminpw");
        main = host.waitFor(MainActivity.class);
        host.settle();
        assertTrue(main.findMenuItem(R.id.miNewRecord).isEnabled());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        host.settle();
        assertTrue(main.findMenuItem(R.id.miDelete).isEnabled());
    }
}
