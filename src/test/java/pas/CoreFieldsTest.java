/*
 * Tests app.fieldList, set up on a folder with default fields, and its field editor. A failed
 * validation asks the editor to focus a field, and the index of that field is recorded. The tests
 * cover name and default-value checks, which list positions can be deleted or moved, and whether
 * apply keeps field ids so records keep their values.
 */
package pas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of customizing fields: validation, what can be deleted or moved, and applying. */
public class CoreFieldsTest extends CoreTest {
    /**
     * Holds the field indices the editor asked to focus, one per failed validation, in order.
     */
    final List<Integer> focused = new ArrayList<>();
    final pwdbase_impl.Folder folder = new pwdbase_impl.Folder();
    /**
     * list is the same object as app.fieldList, so the constructor's setup is what every test
     * starts from.
     */
    final pwdmgrapp_impl.FieldListEditor list = app.fieldList;

    public CoreFieldsTest() {
        app.fieldList.fieldEditor.onActivateField = new pwdmgrapp.TActivateFieldEvent() {
            @Override
            protected void Execute(pwdmgrapp.TCustomEditor editor, int field) {
                focused.add(field);
            }
        };
        folder.fields.createDefault();
        list.setup(folder);
    }

    @Test
    public void fieldEditorChecksNameAndDefaultValue() {
        pwdmgrapp_impl.FieldsEditorField f = new pwdmgrapp_impl.FieldsEditorField();
        // A new field with an empty name fails, focusing index 1, the name.
        list.fieldEditor.setup(f, null);
        assertFalse(list.fieldEditor.validate());
        f.name = "url";
        // "url" collides with the existing URL field even though the case differs, so it fails on
        // the name again.
        assertFalse("a second URL field", list.fieldEditor.validate());
        f.name = "Age";
        f.type = pwdbase.ftInteger;
        f.value = "ten";
        // "ten" is not an integer, so focus goes to index 3, the default value, completing the
        // recorded sequence 1, 1, 3.
        assertFalse(list.fieldEditor.validate());
        f.value = "10";
        assertTrue(list.fieldEditor.validate());
        assertEquals(Arrays.asList(1, 1, 3), focused);
    }

    @Test
    public void fixedFieldsAndFilledSectionsStay() {
        // The tests rely on these positions in the list: 0 is the first section, 1 Title, 2 User
        // name, 6 a section header with fields under it, and 7 Created.
        list.curItem = 1;
        assertFalse("title", list.canDeleteItem());
        list.curItem = 7;
        assertFalse("created", list.canDeleteItem());
        list.curItem = 6;
        assertFalse("a section with fields", list.canDeleteItem());
        list.curItem = 2;
        assertTrue("user name", list.canDeleteItem());
        // Moving a field to index 0 would put it above the first section and is refused; moving it
        // to 8 places User name at 8.
        assertFalse("nothing above the first section", list.dragItem(2, 0));
        assertTrue(list.dragItem(2, 8));
        assertEquals("User name", list.fields.get(8).name);
    }

    @Test
    public void applyKeepsFieldIdsAndTheirValues() {
        pwdbase_impl.Record r = new pwdbase_impl.Record();
        int userId = folder.fields.byName("User name").id;
        r.values.put(userId, "alice");
        folder.items.addItem(r);
        list.fields.get(2).name = "Login";
        // Moving the renamed User name to index 10 puts it into the second section, so apply gives
        // it category 1 while keeping its id, and record r still finds alice under Login.
        list.dragItem(2, 10);
        list.apply();
        assertEquals(userId, folder.fields.byName("Login").id);
        assertEquals("alice", r.value(folder.fields.byName("Login")));
        assertEquals(1, folder.fields.byName("Login").category);
        assertEquals(Arrays.asList("General", "Dates"), folder.fields.categories);
    }
}
