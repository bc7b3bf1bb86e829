/*
 * Opens About from the main menu and checks the version, registration and biometric texts. A long
 * press on the logo should then append the device ID to the registration text and copy the same ID
 * to the clipboard.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About shows version, free version and biometric support; a long press copies the device ID. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Reads the current text of the TextView with the given id.
     */
    private static String text(AboutActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsVersionAndDeviceId() {
        Host host = new Host();
        MainActivity main = host.launch();
        host.press(main, R.id.miAbout);
        AboutActivity about = host.waitFor(AboutActivity.class);
        assertEquals("Version 4.0.60", text(about, R.id.txVersion));
        assertEquals("Free version", text(about, R.id.txRegistration));
        assertEquals("Biometric unlock: supported (strong)", text(about, R.id.txBioSupport));

        // The long press adds the device ID, so the registration text is checked only by its
        // ending.
        about.findViewById(R.id.imgLogo).performLongClick();
        assertTrue(text(about, R.id.txRegistration).endsWith("Device ID: " + TestPwdMgrApp.DEVICE_ID));
        ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TestPwdMgrApp.DEVICE_ID, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
