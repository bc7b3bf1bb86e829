/*
 * Gives the device a mail app by registering a compose activity that accepts mailto SENDTO
 * intents. After launch ACRA must be initialised. A silent report is then sent, and the test
 * checks that it reaches the mail app marked IS_SILENT=true and that the approved-reports folder
 * is empty afterwards.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Outside test mode ACRA is set up at start; a silent report goes to the mail app. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Test
    public void silentReportGoesToTheMailApp() {
        Host host = new Host();
        // the device has a mail app
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // The activity alone is not enough: the mailto SENDTO filter must also be registered so
        // that the intent resolves to this app.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("mailto");
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(mailApp, sendTo);
        host.launch();
        assertTrue(ACRA.isInitialised());

        g.crashReporter.sendReport();
        // The report is handed over asynchronously, so the test waits until the host has captured
        // an external intent.
        host.until("report handed to the mail app", () -> !host.external.isEmpty());
        Intent mail = host.external.get(0);
        assertTrue(mail.toString(), mail.getStringExtra(Intent.EXTRA_TEXT).contains("IS_SILENT=true"));
        File approved = host.app.getDir("ACRA-approved", Context.MODE_PRIVATE);
        assertEquals("sent, so no longer waiting", 0, approved.list().length);
    }
}
