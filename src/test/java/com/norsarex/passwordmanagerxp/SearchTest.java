/*
 * Builds a database with a Mail folder holding one record and two records at the root, opens it,
 * and types queries into the SearchView of the miSearch action. Matches ignore case, reach values
 * such as the user name, include records inside subfolders, and show each record's folder in
 * brackets. An empty query brings back the plain listing. A search hit is then long-pressed and
 * deleted, and the saved file is reread to check what is left.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pas.pwdbase_impl;

/** The search box finds records below the folder, ignoring case, with their folders; a found record is marked and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void searchAndClear() throws Exception {
        Host host = new Host();
        // The lambda fills the database before it is used: Work mail goes into the Mail folder,
        // while Router and Printer sit at the root.
        File file = host.database("Home", "pass1234", db -> {
            pas.pwdbase_impl.Folder mail = Host.folder(db, "Mail");
            Host.record(mail, "Work mail", "alice", "x");
            Host.record(db, "Router", "Admin", "y");
            Host.record(db, "Printer", "bob", "z");
        });
        MainActivity main = host.launch();
        host.open(main, 0, "pass1234");

        SearchView search = (SearchView) MenuItemCompat.getActionView(main.findMenuItem(R.id.miSearch));
        search.setIconified(false);
        search.setQuery("aLi", false);
        host.settle();
        // "aLi" matches alice only when case is ignored, and the row shows the record's folder as
        // [Mail].
        assertEquals(Arrays.asList("Work mail | [Mail] | alice"), Host.rows(main.dataView));
        search.setQuery("ADMIN", false);
        host.settle();
        // A record at the root shows [Root] as its folder.
        assertEquals(Arrays.asList("Router | [Root] | Admin"), Host.rows(main.dataView));
        search.setQuery("nothing like it", false);
        host.settle();
        assertEquals(Collections.emptyList(), Host.rows(main.dataView));
        search.setQuery("", false);
        host.settle();
        // With the query cleared, rows lose the folder column; the folder comes first, and Printer
        // is listed before Router although it was added after it.
        assertEquals(Arrays.asList("Mail", "Printer | bob", "Router | Admin"), Host.rows(main.dataView));

        search.setQuery("ADMIN", false);
        host.settle();
        // Long-pressing the single hit for ADMIN marks it, so Delete reports one marked item and
        // removes only Router.
        host.longPressRow(main.dataView, 0);
        host.press(main, R.id.miDelete);
        assertEquals("Delete the 1 marked item(s)?", host.answer("Yes"));
        host.settle();
        pwdbase_impl.Base saved = pwdbase_impl.Base.readHeader(file);
        saved.open("pass1234");
        List<String> left = new ArrayList<>();
        // Folders contribute their name and records their Title value, giving the order in which
        // the saved file lists its top-level items.
        for (pwdbase_impl.Item item : saved.items)
            left.add(item instanceof pwdbase_impl.Record ? ((pwdbase_impl.Record) item).value(saved.fields.byName("Title")) : ((pwdbase_impl.Folder) item).name);
        assertEquals("the marked result is deleted", Arrays.asList("Mail", "Printer"), left);
    }
}
