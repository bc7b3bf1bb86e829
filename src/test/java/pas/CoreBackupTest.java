/*
 * Exercises automatic backups on the core objects in a temporary folder registered as a database
 * location, with backups under %HOME%/backups and two kept per database. Database B is saved once
 * with a backup. Database A is saved four times with a backup and once without. The backup list
 * then holds A's two newest copies first and B's single one.
 */
package pas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** The backup rules: a copy before each save, the newest AutoBackupCount per database kept. */
public class CoreBackupTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * One app instance holds the locations and options that every save in the test reads.
     */
    final pwdmgrapp_impl.App app = new pwdmgrapp_impl.App();

    /**
     * Creates and saves an active database with default fields in the temporary folder; the id
     * also serves as its name, which the backup list reports as dbName.
     */
    private pwdbase_impl.Base base(String id, String file) throws Exception {
        pwdbase_impl.Base db = new pwdbase_impl.Base();
        db.id = id;
        db.name = id;
        db.password = "pass1234";
        db.active = true;
        db.fileName = new File(dir.getRoot(), file).getPath();
        db.fields.createDefault();
        db.save();
        return db;
    }

    @Test
    public void keepsTheNewestBackupsOfEachDatabase() throws Exception {
        app.databases.locations.Add(dir.getRoot().getPath());
        app.options.autoBackupPath = "%HOME%/backups";
        app.options.autoBackupCount = 2;
        pwdbase_impl.Base a = base("A", "a.pmx");
        pwdbase_impl.Base b = base("B", "b.pmx");
        app.saveDatabaseEx(b, true);
        // Each backed-up save copies the file as it was before saving. The four saves therefore
        // copy the first state, then v1, v2 and v3, and keeping two leaves v3 and v2. The 20 ms
        // pause keeps file times apart so the newest-first order is stable.
        for (int i = 1; i <= 4; i++) {
            a.description = "v" + i;
            assertTrue(app.saveDatabaseEx(a, true));
            Thread.sleep(20);
        }
        // Passing false saves without a copy, so the count stays at 3: two of A and one of B.
        app.saveDatabaseEx(a, false);
        pwdmgrapp_impl.BackupList list = new pwdmgrapp_impl.BackupList();
        // expandConstants resolves %HOME% the way the app does, so the list reads the folder the
        // saves wrote to.
        list.read(app.expandConstants(app.options.autoBackupPath));
        assertEquals(3, list.size());
        assertEquals("A", list.get(0).dbName);
        assertEquals("the copy before the last backed-up save", "v3",
                pwdbase_impl.Base.readHeader(new File(list.get(0).fileName)).description);
        assertEquals("v2", pwdbase_impl.Base.readHeader(new File(list.get(1).fileName)).description);
        assertEquals("B", list.get(2).dbName);
        assertTrue(list.get(0).fileTime >= list.get(1).fileTime);
    }
}
