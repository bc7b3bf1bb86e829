/*
 * Walks About to Purchase twice. With a network, the price and an enabled Upgrade button show,
 * pressing Upgrade ends in a "Purchase failed: 6" dialog, premium stays off and About still says
 * Free version. With the network turned off through Host.setNetwork, the price is hidden and the
 * premium text mentions the missing network.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase screen shows the price; buying ends unpaid; without network, the message. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Test
    public void purchaseEndsUnpaid() {
        Host host = new Host();
        MainActivity main = host.launch();
        host.press(main, R.id.miAbout);
        AboutActivity about = host.waitFor(AboutActivity.class);
        host.click(about, R.id.btPurchase);
        PurchaseActivity buy = host.waitFor(PurchaseActivity.class);
        host.settle();
        assertEquals("US$ 4.99", ((TextView) buy.findViewById(R.id.txPrice)).getText().toString());
        TextView upgrade = buy.findViewById(android.R.id.button1);
        assertEquals("Upgrade", upgrade.getText().toString());
        assertTrue(upgrade.isEnabled());
        host.press(buy, android.R.id.button1);
        // host.answer presses OK on the open dialog and returns the message it showed, so the
        // failure text is checked and dismissed in one step.
        assertEquals("Purchase failed: 6", host.answer("OK"));
        assertFalse(g.isPremium());
        // Finishing the purchase screen returns to About, whose registration text must not have
        // changed to a paid state.
        buy.finish();
        about = host.waitFor(AboutActivity.class);
        assertEquals("Free version", ((TextView) about.findViewById(R.id.txRegistration)).getText().toString());

        // The network goes off only for the second round, since TestPwdMgrApp turns it on when the
        // app starts.
        Host.setNetwork(host.app, false);
        host.click(about, R.id.btPurchase);
        buy = host.waitFor(PurchaseActivity.class);
        host.settle();
        assertEquals(View.GONE, buy.findViewById(R.id.txPrice).getVisibility());
        assertTrue(((TextView) buy.findViewById(R.id.txPremiumVersion)).getText().toString().contains("no network"));
    }
}
