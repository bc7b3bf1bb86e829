/*
 * Checks database rules on the core objects with CoreTest's app, whose message boxes take their
 * button from the answers queue. It covers four areas: the password placeholder when editing an
 * existing database, a save that keeps record text out of the raw file, a header readable without
 * the password, and the mapping of message-box answers to button ids.
 */
package pas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The database rules the screens rest on: validation, password, file, message boxes. */
public class CoreDatabaseTest extends CoreTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Builds an unsaved database with default fields pointing at a.pmx in the temporary folder;
     * callers add content and save it themselves.
     */
    private pwdbase_impl.Base newBase(String name, String password) throws Exception {
        pwdbase_impl.Base db = new pwdbase_impl.Base();
        db.id = "{1}";
        db.name = name;
        db.password = password;
        db.fileName = new File(dir.getRoot(), "a.pmx").getPath();
        db.fields.createDefault();
        return db;
    }

    @Test
    public void unchangedPasswordNeedsNoConfirmation() {
        pwdbase_impl.Base db = new pwdbase_impl.Base();
        // Editing an existing database (false) shows strEmptyPass instead of the real password, so
        // a rename passes validation without a repeated password.
        app.dbEditor.setup(db, false);
        assertEquals(pwdbase.strEmptyPass, app.dbEditor.eDb.password);
        app.dbEditor.eDb.name = "Renamed";
        assertTrue("an unchanged password needs no confirmation", app.dbEditor.validate());
    }

    @Test
    public void fileRoundTripKeepsContentAndHidesIt() throws Exception {
        pwdbase_impl.Base db = newBase("Home", "pass1234");
        pwdbase_impl.Record rec = new pwdbase_impl.Record();
        rec.id = "{r}";
        rec.values.put(db.fields.title().id, "Bank login");
        db.items.addItem(rec);
        db.description = "Family";
        db.save();

        // The whole file is read as UTF-8 text and must not contain the record title.
        assertFalse(new String(Files.readAllBytes(new File(db.fileName).toPath()), "UTF-8").contains("Bank login"));
        // The header gives name and description without the password and reports the database as
        // not active until it is opened.
        pwdbase_impl.Base header = pwdbase_impl.Base.readHeader(new File(db.fileName));
        assertEquals("Home", header.name);
        assertEquals("Family", header.description);
        assertFalse(header.active);
        // A password one character off must raise WrongPasswordException rather than open the
        // file.
        try {
            header.open("pass1235");
            throw new AssertionError("a wrong password opened the file");
        } catch (pwdbase_impl.WrongPasswordException expected) {
        }
        header.open("pass1234");
        assertEquals("Bank login", ((pwdbase_impl.Record) header.items.get(0)).title());
        // The reopened database carries the nine default fields created by createDefault.
        assertEquals(9, header.fields.size());
    }

    @Test
    public void messageBoxAnswersTheIdOfThePressedButton() {
        // Each msgBox takes the next answer: 2 is No in a Yes/No box, 0 is a dismissal that
        // becomes No without a Cancel button and Cancel with one, and 1 is Retry.
        answers.addAll(Arrays.asList(2, 0, 0, 1));
        assertEquals(pwdbase.IDNO, app.msgBox("q", pwdbase.MB_YESNO));
        assertEquals("dismissed without Cancel", pwdbase.IDNO, app.msgBox("q", pwdbase.MB_YESNO));
        assertEquals(pwdbase.IDCANCEL, app.msgBox("q", pwdbase.MB_YESNOCANCEL));
        assertEquals(pwdbase.IDRETRY, app.msgBox("q", pwdbase.MB_RETRYCANCEL));
    }
}
