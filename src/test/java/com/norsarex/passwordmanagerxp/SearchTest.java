package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Job 9: the search box finds records below the folder, ignoring case, with their folders. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void searchAndClear() {
        Host host = new Host();
        host.database("Home", "pass1234", db -> {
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
        assertEquals(Arrays.asList("Work mail | [Mail] | alice"), Host.rows(main.dataView));
        search.setQuery("ADMIN", false);
        host.settle();
        assertEquals(Arrays.asList("Router | [Root] | Admin"), Host.rows(main.dataView));
        search.setQuery("nothing like it", false);
        host.settle();
        assertEquals(Collections.emptyList(), Host.rows(main.dataView));
        search.setQuery("", false);
        host.settle();
        assertEquals(Arrays.asList("Mail", "Printer | bob", "Router | Admin"), Host.rows(main.dataView));
    }
}
