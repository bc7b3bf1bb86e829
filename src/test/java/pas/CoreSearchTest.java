/*
 * Checks the rules by which the core's search picks records. The constructor builds one database
 * tree with default fields and three records, one of them in a subfolder. Each assertion runs a
 * fresh search with a different mix of options and compares the titles it finds.
 */
package pas;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The matching rules of search. */
public class CoreSearchTest {
    final pwdmgrapp_impl.App app = new pwdmgrapp_impl.App();
    final pwdbase_impl.Base db = new pwdbase_impl.Base();
    final pwdbase_impl.Folder sub = new pwdbase_impl.Folder();

    public CoreSearchTest() {
        db.fields.createDefault();
        sub.fields.createDefault();
        db.items.addItem(sub);
        add(db, "Router", "Admin", "secret");
        add(sub, "Mail", "alice", "x");
        pwdbase_impl.Record dated = add(db, "Dated", "carol", "y");
        // Gives this record a value in the Created field, so a search for "46000" can match on
        // that field alone.
        dated.values.put(db.fields.byName("Created").id, "46000.5");
    }

    private static pwdbase_impl.Record add(pwdbase_impl.Folder f, String title, String user, String pwd) {
        pwdbase_impl.Record r = new pwdbase_impl.Record();
        r.values.put(f.fields.byName("Title").id, title);
        r.values.put(f.fields.byName("User name").id, user);
        r.values.put(f.fields.byName("Password").id, pwd);
        f.items.addItem(r);
        return r;
    }

    /**
     * The flags are passed to doSearch in this order. Each result is cast to a record, so a folder
     * among the results would fail the test with a cast error.
     */
    private List<String> search(String text, boolean ignoreCase, boolean recursive, boolean exact, boolean skipAux) {
        app.doSearch(db, text, ignoreCase, recursive, exact, skipAux);
        List<String> titles = new ArrayList<>();
        for (pwdbase_impl.Item item : app.searchResults)
            titles.add(((pwdbase_impl.Record) item).title());
        return titles;
    }

    @Test
    public void caseFoldersAndExactMatch() {
        // With ignoreCase false, "admin" does not match the stored "Admin".
        assertEquals(List.of(), search("admin", false, true, false, false));
        assertEquals("not below the folder", List.of(), search("ali", true, false, false, false));
        // With exact set, the whole value must match: "Rout" is only part of "Router", so nothing
        // is found.
        assertEquals(List.of(), search("Rout", true, true, true, false));
        assertEquals(List.of("Router"), search("router", true, true, true, false));
    }

    @Test
    public void passwordsNeverMatchAndAuxFieldsCanBeSkipped() {
        assertEquals(List.of(), search("secret", true, true, false, false));
        // "46000" matches only through the Created value "46000.5". Setting skipAux drops that
        // match, so Created counts as one of the fields that skipAux skips.
        assertEquals(List.of("Dated"), search("46000", true, true, false, false));
        assertEquals(List.of(), search("46000", true, true, false, true));
        assertEquals(List.of(), search("", true, true, false, false));
    }
}
