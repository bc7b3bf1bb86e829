/*
 * Drives the database properties dialog as a user would, through Host. It builds a database file
 * with the password "pass1234", launches the app and opens it, then renames the database, sets a
 * new password and a description, and saves. The test checks the app's current database and also
 * the file itself, read back through the core, so a change kept only in memory would fail.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import pas.pwdbase_impl;

/** Database properties rename the database and change its password, in its file. */
@RunWith(RobolectricTestRunner.class)
public class DatabasePropertiesTest {
    @Test
    public void renameAndChangePassword() throws Exception {
        Host host = new Host();
        File file = host.database("Work", "pass1234");
        MainActivity main = host.launch();
        host.open(main, 0, "pass1234");

        host.press(main, R.id.miDbProperties);
        AddDbActivity props = host.waitFor(AddDbActivity.class);
        host.settle();
        assertEquals("Work", ((EditText) props.findViewById(R.id.edDbName)).getText().toString());
        // The stored password is shown as a fixed mask of six asterisks, not as its text.
        assertEquals("******", ((EditText) props.findViewById(R.id.edPassword)).getText().toString());
        Host.type(props, R.id.edDbName, "Office");
        Host.type(props, R.id.edPassword, "newpass1");
        Host.type(props, R.id.edPassword2, "newpass1");
        Host.type(props, R.id.edDescription, "Shared logins");
        host.press(props, R.id.miSave);
        host.waitFor(MainActivity.class);
        host.settle();
        assertEquals("Office", g.app.getCurDb().getName());

        // The header gives the name and description before any password is given, so those checks
        // come before open.
        pwdbase_impl.Base saved = pwdbase_impl.Base.readHeader(file);
        assertEquals("Office", saved.name);
        assertEquals("Shared logins", saved.description);
        // The old password must be refused with WrongPasswordException, and any other outcome
        // fails the test. The new password must then open the file without throwing.
        try {
            saved.open("pass1234");
            fail("the old password still opens the file");
        } catch (pwdbase_impl.WrongPasswordException expected) {
        }
        saved.open("newpass1");
    }
}
