/*
 * Saves a database named Shared into a temporary CloudStore folder and points the app's
 * cloud.properties at that store. The test opens the download screen from the list actions, picks
 * File Store, signs in, and expects Shared to be listed. After rejecting an empty selection, it
 * downloads Shared, opens it, and runs a sync that must end with the sync service stopping itself.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cloudstore.CloudStore;
import pas.pwdbase_impl;
import pas.pwdbasewebsync;

/** Download from the cloud lists the databases there; the checked ones are downloaded. */
@RunWith(RobolectricTestRunner.class)
public class CloudDownloadTest {
    @Rule
    public TemporaryFolder storeDir = new TemporaryFolder();

    @Test
    public void downloadChosenDatabase() throws Exception {
        // The folder name matches FileStoreDrive.FOLDER, which the drive lists and probes.
        File folder = new File(storeDir.getRoot(), "PasswordManager");
        folder.mkdirs();
        pwdbase_impl.Base shared = new pwdbase_impl.Base();
        shared.id = "{7e57}";
        shared.name = "Shared";
        shared.password = "pass1234";
        // Equal to FileStoreDrive.CODE, so the copy in the store names the file store drive.
        shared.cloudProvider = "filestore";
        shared.fileName = new File(folder, "7e57.pmx").getPath();
        shared.fields.createDefault();
        shared.save();
        CloudStore store = new CloudStore(0, storeDir.getRoot());
        store.start();

        Host host = new Host();
        File dbs = new File(host.app.getFilesDir(), "dbs");
        dbs.mkdirs();
        Files.write(new File(dbs, "cloud.properties").toPath(), ("url=http://127.0.0.1:" + store.port() + "\n").getBytes());
        MainActivity main = host.launch();
        host.setPremium();
        // The first child of the data view's parent is the actions list, and row 1 in it opens the
        // download screen.
        ListView actions = (ListView) ((ViewGroup) main.dataView.getParent()).getChildAt(0);
        host.tapRow(actions, 1);
        CloudDownloadActivity download = host.waitFor(CloudDownloadActivity.class);
        host.settle();
        ListView list = download.findViewById(R.id.listCloudProvider);
        assertEquals(Arrays.asList("File Store"), Host.rows(list));
        host.tapRow(list, 0);
        host.signIn();
        host.settle();
        assertEquals(Arrays.asList("Shared"), Host.rows(list));

        // With nothing checked, Next only shows the message and downloads nothing.
        list.setItemChecked(0, false);
        host.click(download, R.id.btNext);
        assertEquals("Select at least one database to download.", host.answer("OK"));
        list.setItemChecked(0, true);
        // The Next click and the activity recreation both happen while this thread holds the
        // store's monitor. The outcome is checked after the block, across the recreated activity.
        synchronized (store) {
            download.findViewById(R.id.btNext).performClick();
            host.recreate();
        }
        assertEquals("Download complete.", host.answer("OK"));
        main = host.waitFor(MainActivity.class);
        host.settle();
        assertEquals(Arrays.asList("Shared"), Host.rows(main.dataView));
        host.open(main, 0, "pass1234");
        assertEquals("Shared", g.app.getCurDb().getName());

        // A sync right after a download must still reach wsDone and stop its service.
        host.press(main, R.id.miSynchronizeDb);
        host.until("synchronized", () -> g.app.getWebSync().getStatus().Value == pwdbasewebsync.TWebSyncStatus.wsDone);
        host.settle();
        assertTrue("a sync after a download still reports its end", shadowOf(host.service(SyncService.class)).isStoppedBySelf());
    }
}
