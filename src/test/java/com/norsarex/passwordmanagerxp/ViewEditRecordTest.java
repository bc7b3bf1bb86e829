/*
 * Opens a database with one record and taps it. In view mode, the user name has no key listener,
 * the password shows as a mask and the empty URL row is hidden. A long-press copy of the password
 * needs the master password before the clipboard gets the real value. Edit, a changed user name
 * and Save then show the new name in the main list.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A record opens read-only with empty fields hidden; Edit, change, Save; long-press copies. */
@RunWith(RobolectricTestRunner.class)
public class ViewEditRecordTest {
    @Test
    public void viewEditAndCopy() {
        Host host = new Host();
        host.database("Home", "pass1234", db -> Host.record(db, "Mail", "bob", "p4ss"));
        MainActivity main = host.launch();
        host.open(main, 0, "pass1234");

        host.tapRow(main.dataView, 0);
        AddRecordActivity rec = host.waitFor(AddRecordActivity.class);
        host.settle();
        EditText user = rec.findViewById(2);
        assertEquals("bob", user.getText().toString());
        // A null key listener means the field takes no typing, which is how view mode keeps values
        // read-only.
        assertTrue("read-only", user.getKeyListener() == null);
        assertEquals("******", ((EditText) rec.findViewById(3)).getText().toString());
        assertEquals("empty URL hidden", View.GONE, ((View) rec.findViewById(4).getParent()).getVisibility());

        // The masked view holds only the mask, so copying it asks for the database password, and
        // only then does p4ss reach the clipboard.
        host.longPress(rec, rec.findViewById(3), R.id.miClipCopy);
        host.enterPassword("pass1234");
        host.settle();
        ClipboardManager clip = (ClipboardManager) rec.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("p4ss", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Edit makes the fields writable; without it, typing into view 2 would not change the
        // record before Save.
        host.press(rec, R.id.miEdit);
        host.settle();
        Host.type(rec, 2, "robert");
        host.press(rec, R.id.miSave);
        main = host.waitFor(MainActivity.class);
        host.settle();
        assertEquals(Arrays.asList("Mail | robert"), Host.rows(main.dataView));
    }
}
