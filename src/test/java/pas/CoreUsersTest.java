/*
 * Tests user accounts in a database. The first test saves a database that requires logon, reads it
 * back and checks how user passwords are stored and compared. The second sets rights on the
 * current user and checks what the app's UI state and record actions allow after logging on and
 * off.
 */
package pas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/** Users: hashed passwords kept in the file, and the rights rules. */
public class CoreUsersTest {
    /**
     * Each test gets a new empty folder, so the saved file never clashes between runs.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    final pwdmgrapp_impl.App app = new pwdmgrapp_impl.App();
    final pwdbase_impl.Base db = new pwdbase_impl.Base();

    /**
     * Adds the user to the database's list, so the first user made in a test is users.get(0).
     */
    private pwdbase_impl.User user(String name, String password, String rights) {
        pwdbase_impl.User u = new pwdbase_impl.User();
        u.name = name;
        u.rights = rights;
        u.setPassword(password);
        db.users.add(u);
        return u;
    }

    @Test
    public void passwordsAreSaltedHashesKeptInTheFile() throws Exception {
        db.id = "{1}";
        db.name = "Team";
        db.password = "pass1234";
        db.fileName = new File(dir.getRoot(), "t.pmx").getPath();
        db.fields.createDefault();
        db.requireLogon = true;
        pwdbase_impl.User a = user("admin", "same", pwdbase_impl.Rights.ALL);
        pwdbase_impl.User b = user("reader", "same", pwdbase_impl.Rights.READ);
        // Both users have the password "same" but different hashes, so each hash must include its
        // own salt.
        assertNotEquals(a.passwordHash, b.passwordHash);
        assertFalse(a.passwordHash.contains("same"));
        db.save();
        pwdbase_impl.Base saved = pwdbase_impl.Base.readHeader(new File(db.fileName));
        saved.open("pass1234");
        assertTrue(saved.requireLogon);
        // Lookup by name ignores case ("READER" finds "reader"), while the password check is
        // case-sensitive.
        assertTrue(saved.findUser("READER").checkPassword("same"));
        assertFalse(saved.findUser("reader").checkPassword("Same"));
        assertEquals(pwdbase_impl.Rights.READ, saved.findUser("reader").rights);
        // Reading the whole file as UTF-8 text and not finding "reader" shows that user names are
        // not stored as readable text.
        assertFalse(new String(Files.readAllBytes(new File(db.fileName).toPath()), "UTF-8").contains("reader"));
    }

    @Test
    public void rightsDecideWhatTheCoreAllows() {
        db.active = true;
        db.fields.createDefault();
        pwdbase_impl.Record r = new pwdbase_impl.Record();
        db.items.addItem(r);
        app.dataView.setCurFolder(db);
        // A user with READ rights may open a record but may not add records or customize fields.
        db.curUser = user("reader", "x", pwdbase_impl.Rights.READ);
        assertFalse(app.uiState.canCustomizeFields());
        assertNull("no editor for a new record", app.addRecord(false));
        assertTrue(r.activate());

        // While logon is required, logging off leaves a guest, and a guest cannot open the record.
        db.requireLogon = true;
        app.logoffUser(db);
        assertFalse("a guest reads nothing", r.activate());
        db.requireLogon = false;
        // Without required logon, logging off clears the current user. With no current user, the
        // checks after it allow adding and deleting.
        db.curUser = db.users.get(0);
        app.logoffUser(db);
        assertNull(db.curUser);
        app.dataView.setSelected(0, true);
        assertTrue("the default user may do everything", app.uiState.canAddItem() && app.uiState.canDelete());
    }
}
