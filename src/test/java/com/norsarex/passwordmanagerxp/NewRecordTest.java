/*
 * Adds a category "Login" and moves the Title field into it, so the record editor shows three tabs
 * and Title is not on the first one. The test types a user name and password, saves without a
 * title, and checks that the editor switches to the title's tab and focuses the title field. It
 * then fills in the title and URL, picks the sixth icon and saves. The list row and the saved file
 * must show these values, a filled Created field and image index 6.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import pas.pwdbase_impl;

/** A new record in section tabs; one without a title is refused; saved and listed. */
@RunWith(RobolectricTestRunner.class)
public class NewRecordTest {
    @Test
    public void newRecordIsSavedAndListed() throws Exception {
        Host host = new Host();
        File file = host.database("Home", "pass1234", db -> {
            db.fields.categories.add("Login");
            // Category 2 is the tab at position 2, the third of the three, so Title is not on the
            // tab shown first.
            db.fields.byName("Title").category = 2;
        });
        MainActivity main = host.launch();
        host.open(main, 0, "pass1234");

        host.press(main, R.id.miNewRecord);
        AddRecordActivity rec = host.waitFor(AddRecordActivity.class);
        host.settle();
        TabLayout tabs = rec.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("General", tabs.getTabAt(0).getText().toString());
        // Field editors use the view IDs 1 to 4, here Title, User name, Password and URL, as the
        // typed values and later checks show.
        Host.type(rec, 2, "alice");
        Host.type(rec, 3, "s3cret!");
        host.press(rec, R.id.miSave);
        assertEquals("The record needs a title.", host.answer("OK"));
        assertEquals("the title's tab, not built before", 2, tabs.getSelectedTabPosition());
        assertTrue(rec.findViewById(1).hasFocus());

        Host.type(rec, 1, "Bank");
        Host.type(rec, 4, "https://bank.example");
        ((android.view.View) rec.findViewById(R.id.img).getParent()).performClick();
        androidx.recyclerview.widget.RecyclerView icons = host.waitFor(ImageSelectActivity.class).findViewById(R.id.lvImages);
        // The picker's RecyclerView is measured and laid out by hand so that it creates child
        // views to click.
        icons.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        icons.layout(0, 0, 480, 2000);
        // Child 5 is the sixth icon, which is stored as 6.
        icons.getChildAt(5).performClick();
        rec = host.waitFor(AddRecordActivity.class);
        host.press(rec, R.id.miSave);
        main = host.waitFor(MainActivity.class);
        host.settle();
        // The row joins title, user name and URL with " | ", and the password is not among its
        // visible texts.
        assertEquals(Arrays.asList("Bank | alice | https://bank.example"), Host.rows(main.dataView));

        pwdbase_impl.Base saved = pwdbase_impl.Base.readHeader(file);
        saved.open("pass1234");
        pwdbase_impl.Record r = (pwdbase_impl.Record) saved.items.get(0);
        assertEquals("s3cret!", r.value(saved.fields.byName("Password")));
        assertEquals("https://bank.example", r.value(saved.fields.byName("URL")));
        assertTrue(r.value(saved.fields.byName("Created")).length() > 0);
        assertEquals("the sixth icon, stored 1-based as the list reads it", 6, r.imageIndex);
    }
}
