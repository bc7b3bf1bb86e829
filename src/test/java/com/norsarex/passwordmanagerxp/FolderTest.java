/*
 * Creates a folder through the new folder dialog from the second template. It first presses OK
 * with no name to see the refusal, then renames the folder through its properties. The result is
 * checked in the main list, in the app's current folder and in the saved file. The file must also
 * hold the template's image index and field layout.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import pas.pwdbase_impl;

/** A new folder from a template, an empty name refused, folder properties; saved in the file. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    @Test
    public void newFolderAndProperties() throws Exception {
        Host host = new Host();
        File file = host.database("Home", "pass1234");
        MainActivity main = host.launch();
        host.open(main, 0, "pass1234");

        host.press(main, R.id.miNewFolder);
        AddFolderActivity dialog = host.waitFor(AddFolderActivity.class);
        host.settle();
        ComboBox kind = dialog.findViewById(R.id.cbTemplate);
        // Index 1 picks the second template. The saved folder later shows what it brought: image
        // index 10, and URL as the field at visible position 2.
        kind.setItemIndex(1);
        host.settle();
        // OK with an empty name brings up a message box instead of closing the dialog. answer
        // waits for the box, presses OK and returns its text.
        host.press(dialog, android.R.id.button1);
        assertEquals("The folder needs a name.", host.answer("OK"));
        Host.type(dialog, R.id.edFolderName, "Sites");
        host.press(dialog, android.R.id.button1);
        main = host.waitFor(MainActivity.class);
        host.settle();
        assertEquals(Arrays.asList("Sites"), Host.rows(main.dataView));

        // Tapping the row makes the folder the current one. The properties menu then edits it, and
        // getCurFolder reports its new name.
        host.tapRow(main.dataView, 0);
        host.settle();
        host.press(main, R.id.miFolderProperties);
        dialog = host.waitFor(AddFolderActivity.class);
        host.settle();
        Host.type(dialog, R.id.edFolderName, "Web sites");
        host.press(dialog, android.R.id.button1);
        host.waitFor(MainActivity.class);
        host.settle();
        assertEquals("Web sites", g.app.getCurFolder().getName());

        pwdbase_impl.Base saved = pwdbase_impl.Base.readHeader(file);
        saved.open("pass1234");
        // The folder is the first top-level item because the database was created with no content.
        pwdbase_impl.Folder sites = (pwdbase_impl.Folder) saved.items.get(0);
        assertEquals("Web sites", sites.name);
        assertEquals(10, sites.imageIndex);
        assertEquals("URL", sites.fields.byVisPosition(2).name);
    }
}
