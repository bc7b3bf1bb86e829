/*
 * syncWith merges a remote database into a local one, record by record, by id. When both sides
 * have an id, the later modified time wins; folders found only remotely arrive with their
 * contents. A deletion recorded on either side removes the item unless the item was modified after
 * the deletion time, and remote deletion entries are copied into local.deleted.
 */
package pas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The merge rules of cloud sync. */
public class CoreMergeTest {
    final pwdbase_impl.Base local = new pwdbase_impl.Base();
    final pwdbase_impl.Base remote = new pwdbase_impl.Base();

    public CoreMergeTest() {
        local.fields.createDefault();
        remote.fields.createDefault();
    }

    /**
     * Adds a record with an id, a user name and a modified time to a folder; each database is
     * passed here as its root folder.
     */
    private static pwdbase_impl.Record record(pwdbase_impl.Folder f, String id, String user, double modified) {
        pwdbase_impl.Record r = new pwdbase_impl.Record();
        r.id = id;
        r.values.put(f.fields.byName("User name").id, user);
        r.modified = modified;
        f.items.addItem(r);
        return r;
    }

    /**
     * Returns the local user name for an id, or null when the merge left no such record.
     */
    private String user(String id) {
        pwdbase_impl.Record r = (pwdbase_impl.Record) local.findById(id);
        return r == null ? null : r.value(local.fields.byName("User name"));
    }

    @Test
    public void theChangedOrNewerSideWins() {
        // For a, remote 20 beats local 10; for b, local 30 beats remote 20; for c, both are 10
        // with equal values, so either side gives "same".
        record(local, "a", "a-old", 10);
        record(remote, "a", "a-new", 20);
        record(local, "b", "b-mine", 30);
        record(remote, "b", "b-theirs", 20);
        record(local, "c", "same", 10);
        record(remote, "c", "same", 10);
        pwdbase_impl.Folder sub = new pwdbase_impl.Folder();
        sub.id = "f";
        sub.name = "New";
        sub.fields.createDefault();
        remote.items.addItem(sub);
        record(sub, "d", "inside", 5);
        local.syncWith(remote);
        assertEquals("a-new", user("a"));
        assertEquals("b-mine", user("b"));
        assertEquals("same", user("c"));
        assertEquals("inside", user("d"));
        assertEquals("New", ((pwdbase_impl.Folder) local.findById("f")).name);
    }

    @Test
    public void deletionsCarryOverUnlessChangedLater() {
        // gone-here was modified at 10 remotely but deleted locally at 15, so the merge does not
        // bring it back.
        record(remote, "gone-here", "x", 10);
        local.deleted.put("gone-here", 15.0);
        // gone-there was deleted remotely at 12, after its local change at 10, so it goes.
        record(local, "gone-there", "y", 10);
        remote.deleted.put("gone-there", 12.0);
        // edited-after changed locally at 20, after the remote deletion at 12, so it stays.
        record(local, "edited-after", "z", 20);
        remote.deleted.put("edited-after", 12.0);
        local.syncWith(remote);
        assertNull(local.findById("gone-here"));
        assertNull(local.findById("gone-there"));
        assertNotNull(local.findById("edited-after"));
        assertEquals(Double.valueOf(12.0), local.deleted.get("gone-there"));
    }
}
