/*
 * Tests folder and record rules on an active, in-memory database with default fields, using
 * CoreTest's app, answers queue and recorded messages. It covers default fields and the Bank cards
 * template, record validation with a date kept as typed, a stored password that stays masked until
 * the database password is given, and a protected clipboard cleared after its time only if it
 * still holds the copied text. It also checks that deleting a record leaves its id in db.deleted.
 */
package pas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of folders and records: fields, values, protected values, clipboard, deletion record. */
public class CoreItemsTest extends CoreTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Shared by every test; the password and active flag let editors unlock the protected values
     * of its records.
     */
    final pwdbase_impl.Base db = new pwdbase_impl.Base();

    public CoreItemsTest() {
        db.name = "Home";
        db.password = "pass1234";
        db.active = true;
        db.fields.createDefault();
    }

    /**
     * Adds a record with the given title and password to the root of db and returns it so tests
     * can set its id.
     */
    private pwdbase_impl.Record record(String title, String password) {
        pwdbase_impl.Record r = new pwdbase_impl.Record();
        r.values.put(db.fields.byName("Title").id, title);
        r.values.put(db.fields.byName("Password").id, password);
        db.items.addItem(r);
        return r;
    }

    @Test
    public void defaultFieldsAndTemplates() {
        assertEquals("Title", db.fields.title().name);
        // All subtypes from fstCreated to fstModifiedBy must be persistent fields.
        for (short sub = pwdbase.fstCreated; sub <= pwdbase.fstModifiedBy; sub++)
            assertTrue(db.fields.bySubType(sub).isPersistent());
        assertEquals(Arrays.asList("General", "Dates"), db.fields.categories);

        // Setting up the folder editor with null starts a new folder. Choosing the Bank cards
        // template then gives fields that include Expires with subtype fstExpire and a PIN field
        // with position -1, which means no column.
        app.folderEditor.setup(null);
        assertEquals(0, app.folderEditor.templateImageIndex(0));
        app.folderEditor.fields.byName("template").value = "Bank cards";
        pwdbase_impl.Folder f = new pwdbase_impl.Folder();
        app.folderEditor.template().apply(f);
        assertEquals("Title", f.fields.title().name);
        assertEquals(pwdbase.fstExpire, f.fields.byName("Expires").subType);
        assertEquals("no password column", -1, f.fields.byName("PIN").position);
    }

    @Test
    public void recordEditorRefusesBadValues() {
        // PIN is added to db.fields before the editor is set up, so the editor's field list
        // includes it.
        pwdbase_impl.Field pin = db.fields.add("PIN", pwdbase.ftInteger, (short) 0, (short) 0);
        pwdbase_impl.Record r = new pwdbase_impl.Record();
        // The record is linked to db's items without being added, so the editor uses db's fields.
        r.parent = db.items;
        app.recordEditor.setup(r, false, false);
        app.recordEditor.fields.get(0).value = "Card";
        // "12a4" fails the integer check and February 30 fails the date check. Each failure adds
        // one message, asserted in order at the end.
        app.recordEditor.fields.byName("PIN").value = "12a4";
        assertFalse(app.recordEditor.validate());
        app.recordEditor.fields.byName("PIN").value = "1234";
        app.recordEditor.fields.byName("Expires").value = "2027-02-30 10:00";
        assertFalse(app.recordEditor.validate());
        app.recordEditor.fields.byName("Expires").value = "2027-02-28 10:00";
        assertTrue(app.recordEditor.validate());
        // Applying with valid values and reopening in view mode shows the date in the entered
        // format, and PIN keeps the id it got when added.
        app.recordEditor.apply();
        app.recordEditor.setup(r, true, false);
        assertEquals("a date comes back as it was entered", "2027-02-28 10:00", app.recordEditor.fields.byName("Expires").value);
        assertEquals(Arrays.asList("\"12a4\" is not a valid value for PIN.", "\"2027-02-30 10:00\" is not a valid value for Expires."), messages);
        assertEquals(pin.id, db.fields.byName("PIN").id);
    }

    @Test
    public void storedPasswordStaysMaskedUntilTheDatabasePasswordIsGiven() {
        pwdbase_impl.Record r = record("Mail", "p4ss");
        List<String> typed = new ArrayList<>(Arrays.asList("nope", "pass1234"));
        // Each password prompt takes the next typed entry, first "nope" and then the right one;
        // returning true lets the attempt go on.
        app.onEnterDbPassword = new pwdmgrapp.TOnEnterDbPasswordEvent() {
            @Override
            protected boolean Execute(pwdbase.TPwdBase base, int attempt, String[] pwd) {
                pwd[0] = typed.remove(0);
                return true;
            }
        };
        // In view mode the password value is the strEmptyPass mask, not the stored text.
        app.recordEditor.setup(r, true, false);
        pwdmgrapp_impl.RecordEditorField pwd = (pwdmgrapp_impl.RecordEditorField) app.recordEditor.fields.byName("Password");
        assertEquals(pwdbase.strEmptyPass, pwd.value);
        app.recordEditor.fields.get(0).value = "Mail 2";
        // Applying while the mask is still in place must not write the mask over the stored
        // password.
        app.recordEditor.apply();
        assertEquals("an unloaded mask keeps the password", "p4ss", r.value(db.fields.byName("Password")));
        // Loading the field prompts for the database password until it is right, then replaces the
        // mask with p4ss; one message is recorded along the way.
        assertTrue(app.recordEditor.loadProtectedField(pwd));
        assertEquals("p4ss", pwd.value);
        assertEquals(1, messages.size());
    }

    @Test
    public void protectedClipboardIsClearedOnlyWhileItStillHoldsTheText() throws Exception {
        // A one-element array acts as the clipboard, written by the copy event and read by the get
        // event.
        String[] clipboard = {""};
        app.onClipboardCopyText = new pwdmgrapp.TOnClipboardCopyTextEvent() {
            @Override
            protected void Execute(String text) {
                clipboard[0] = text;
            }
        };
        app.onClipboardGetText = new pwdmgrapp.TOnClipboardGetTextEvent() {
            @Override
            protected String Execute() {
                return clipboard[0];
            }
        };
        // With a one-second protection time, a 1.5 s sleep is past the point where the clipboard
        // is checked.
        app.options.protectedClipboardTime = 1;
        app.clipboardCopyProtected("p4ss");
        assertEquals("p4ss", clipboard[0]);
        Thread.sleep(1500);
        assertEquals("", clipboard[0]);
        app.clipboardCopyProtected("p4ss");
        // Overwriting the clipboard before the time runs out means the later check finds other
        // text and leaves it in place.
        clipboard[0] = "other";
        Thread.sleep(1500);
        assertEquals("other", clipboard[0]);
    }

    @Test
    public void deleteRemembersWhatWasDeleted() throws Exception {
        // The database gets a file in the temporary folder and the record the fixed id {a} so the
        // deletion log can be looked up by it.
        db.fileName = new File(dir.getRoot(), "a.pmx").getPath();
        record("A", "1").id = "{a}";
        app.dataView.setCurFolder(db);
        app.dataView.setSelected(0, true);
        // Answer 1 confirms the delete question that deleteSelected asks.
        answers.add(1);
        assertTrue(app.deleteSelected(app.dataView));
        assertTrue("the merge needs the deletion", db.deleted.containsKey("{a}"));
    }
}
