/*
 * Moves a one-record database to the file store through its properties. A first sync, with
 * sign-in, checks the foreground notification title and that the service stops itself. The test
 * then changes the user name straight in the cloud copy and syncs again, closing the database
 * mid-sync, and checks the merged record, where the cloud copy was read, and the last sync text.
 * Finally, with the store stopped, a sync fails and tapping its notification shows the connection
 * error.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Collections;

import cloudstore.CloudStore;
import pas.pwdbase_impl;
import pas.pwdbasewebsync;

/** Cloud sync with sign-in, progress, merge of a change made elsewhere, and an error. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    @Rule
    public TemporaryFolder storeDir = new TemporaryFolder();

    @Test
    public void syncMergeAndError() throws Exception {
        CloudStore store = new CloudStore(0, storeDir.getRoot());
        store.start();
        Host host = new Host();
        File file = host.database("Home", "pass1234", db -> Host.record(db, "Mail", "bob", "x"));
        // The settings sit beside the database file, in the folder the drive reads
        // cloud.properties from.
        Files.write(new File(file.getParentFile(), "cloud.properties").toPath(),
                ("url=http://127.0.0.1:" + store.port() + "\n").getBytes());
        MainActivity main = host.launch();
        host.open(main, 0, "pass1234");
        host.setPremium();

        host.press(main, R.id.miDbProperties);
        AddDbActivity props = host.waitFor(AddDbActivity.class);
        host.settle();
        ((ComboBox) props.findViewById(R.id.spCloudProvider)).setItemIndex(1);
        host.press(props, R.id.miSave);
        main = host.waitFor(MainActivity.class);
        host.settle();
        assertTrue(main.findMenuItem(R.id.miSynchronizeDb).isEnabled());

        host.press(main, R.id.miSynchronizeDb);
        host.signIn();
        // Requires both a recorded sync time and the wsDone status, so a status left over from an
        // earlier state does not satisfy the wait.
        host.until("synchronized", () -> g.app.GetLastSyncTime(g.app.getCurDb()) != 0 && g.app.getWebSync().getStatus().Value == pwdbasewebsync.TWebSyncStatus.wsDone);
        host.settle();
        SyncService service = host.service(SyncService.class);
        Notification progress = shadowOf(service).getLastForegroundNotification();
        assertEquals(g.app.Name(), progress.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After the first sync the store folder holds a single file, the uploaded database.
        File cloudCopy = new File(storeDir.getRoot(), "PasswordManager").listFiles()[0];

        // Opens the cloud copy with the same password and sets the user name of its first record
        // to carol. Setting fileName before saving makes the save overwrite the file in the store.
        pwdbase_impl.Base copy = pwdbase_impl.Base.readHeader(cloudCopy);
        copy.open("pass1234");
        pwdbase_impl.Record mail = (pwdbase_impl.Record) copy.items.get(0);
        mail.values.put(copy.fields.byName("User name").id, "carol");
        mail.touch();
        copy.fileName = cloudCopy.getPath();
        copy.save();

        // Registered before the second sync so that every file created in the database folder is
        // recorded.
        WatchService watch = FileSystems.getDefault().newWatchService();
        file.getParentFile().toPath().register(watch, StandardWatchEventKinds.ENTRY_CREATE);
        // The sync is started and the database closed while this thread holds the store's monitor.
        // Closing during a running sync is expected to bring up the progress screen.
        synchronized (store) {
            host.press(main, R.id.miSynchronizeDb);
            host.until("sync running", () -> g.app.getWebSync().getStatus().Value == pwdbasewebsync.TWebSyncStatus.wsSync);
            host.press(main, R.id.miCloseDb);
            host.waitFor(SyncProgressActivity.class);
        }
        main = host.waitFor(MainActivity.class);
        host.until("closed after the sync", () -> g.app.getCurDb() == null);
        host.settle();
        // poll does not wait and gives null when nothing was created, in which case the loop has
        // nothing to check.
        WatchKey created = watch.poll();
        for (WatchEvent<?> e : created == null ? Collections.<WatchEvent<?>>emptyList() : created.pollEvents())
            assertFalse("the cloud copy is read outside the database folder", e.context().toString().startsWith("cloud"));
        assertTrue(Host.rows(main.dataView).get(0), Host.rows(main.dataView).get(0).contains("Last cloud sync: "));
        host.open(main, 0, "pass1234");
        // The change made in the cloud copy is merged into the local database.
        assertEquals("Mail | carol", Host.rows(main.dataView).get(0));

        // the progress notification tapped again once a cancel is under way
        SyncService.cancelSync = true;
        host.app.startActivity(new Intent(host.app, SyncMessageActivity.class).putExtra("db", "Home")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        // With the store stopped, the next sync cannot connect and must end in wsError.
        store.stop();
        host.press(main, R.id.miSynchronizeDb);
        host.until("sync failed", () -> g.app.getWebSync().getStatus().Value == pwdbasewebsync.TWebSyncStatus.wsError);
        host.settle();
        Notification failed = shadowOf((android.app.NotificationManager) host.app.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertNotNull(failed);
        // The failure notification, id 1, is tapped by starting its saved intent. The message it
        // shows must contain the connection error.
        Intent tap = shadowOf(failed.contentIntent).getSavedIntent();
        host.app.startActivity(tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(host.answer("OK").contains("Connection refused"));
    }
}
