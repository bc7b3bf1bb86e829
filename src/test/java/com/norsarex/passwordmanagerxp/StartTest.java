/*
 * With no database yet, launching hides the data list and shows a separate list holding the two
 * database actions.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** With no database yet, the main screen offers the two database actions. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsDatabaseActions() {
        Host host = new Host();
        MainActivity main = host.launch();
        assertEquals(View.GONE, main.dataView.getVisibility());
        // The actions list is the first child of the data view's parent; Host.rows turns each row
        // into its text for the comparison.
        ListView actions = (ListView) ((ViewGroup) main.dataView.getParent()).getChildAt(0);
        assertEquals(Arrays.asList("New database", "Download from cloud"), Host.rows(actions));
    }
}
