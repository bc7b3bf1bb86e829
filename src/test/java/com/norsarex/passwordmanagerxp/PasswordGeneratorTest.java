/*
 * Drives the password generator screen through the Host helper, first from the main menu and then
 * from a new record. From the menu, it checks three things: unchecking both letter cases gives a
 * 12-digit password, excluded characters never appear, and Copy puts the exact result on the
 * clipboard. A template typed key by key then shapes the output. From a new record, it checks that
 * the accepted password lands in the record's password view and that, after Save, the database
 * file reopened with the master password holds the same value.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import pas.pwdbase_impl;

/** The password generator from the menu and from a record's password field. */
@RunWith(RobolectricTestRunner.class)
public class PasswordGeneratorTest {
    /**
     * Every assertion reads the generated password from the edPassword field through this helper,
     * so a change of that view id only needs updating here.
     */
    private static String result(PasswordGeneratorActivity gen) {
        return ((EditText) gen.findViewById(R.id.edPassword)).getText().toString();
    }

    @Test
    public void generateStandaloneAndForARecord() throws Exception {
        Host host = new Host();
        File file = host.database("Home", "pass1234");
        MainActivity main = host.launch();

        host.press(main, R.id.miPasswordGenerator);
        PasswordGeneratorActivity gen = host.waitFor(PasswordGeneratorActivity.class);
        host.settle();
        // Unchecking lower and upper case leaves digits as the only drawn set, so the regex
        // expects exactly 12 digits, which is the length the screen generates without any change.
        host.click(gen, R.id.cbLowerCase);
        host.click(gen, R.id.cbUpperCase);
        host.settle();
        host.click(gen, R.id.btGenerate);
        host.settle();
        assertTrue(result(gen), result(gen).matches("[0-9]{12}"));

        // Both letter cases are turned back on, special characters are added, and l, I, 0 and O
        // are excluded; the length must stay 12 and none of the four may appear.
        host.click(gen, R.id.cbLowerCase);
        host.click(gen, R.id.cbUpperCase);
        host.click(gen, R.id.cbSpecial);
        Host.type(gen, R.id.edExcludeChars, "lI0O");
        host.settle();
        host.click(gen, R.id.btGenerate);
        host.settle();
        String pwd = result(gen);
        assertEquals(12, pwd.length());
        assertFalse(pwd, pwd.matches(".*[lI0O].*"));
        host.click(gen, R.id.btCopy);
        ClipboardManager clip = (ClipboardManager) gen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pwd, clip.getPrimaryClip().getItemAt(0).getText().toString());
        EditText template = ((ComboBox) gen.findViewById(R.id.cbTemplate)).getEditText();
        // Each key is inserted at the cursor, with settle called after every insert, so any
        // reaction of the combo box to a changed text runs once per key, as with real typing.
        for (char c : "AAAAAAA9#99".toCharArray()) {
            template.getText().insert(template.getSelectionEnd(), String.valueOf(c));
            host.settle();
        }
        assertEquals("keys land after a text that is a template in other case", "AAAAAAA9#99", template.getText().toString());
        host.click(gen, R.id.btGenerate);
        // In the template, A gives a capital, 9 a digit and # one character of any kind, so
        // AAAAAAA9#99 yields seven capitals, a digit, one free character and two digits.
        assertTrue(result(gen), result(gen).matches("[A-Z]{7}[0-9].[0-9]{2}"));
        // button1 accepts the generator and returns to the main screen, where the database at row
        // 0 is opened next.
        host.press(gen, android.R.id.button1);
        main = host.waitFor(MainActivity.class);

        host.open(main, 0, "pass1234");
        host.press(main, R.id.miNewRecord);
        AddRecordActivity rec = host.waitFor(AddRecordActivity.class);
        host.settle();
        Host.type(rec, 1, "Shop");
        // The generator is reached here from the record screen's Generate password button, so
        // accepting must hand the result back to that screen rather than to the main one.
        Host.byText(rec.getWindow().getDecorView(), "Generate password").performClick();
        gen = host.waitFor(PasswordGeneratorActivity.class);
        host.settle();
        host.click(gen, R.id.btGenerate);
        host.settle();
        String generated = result(gen);
        host.press(gen, android.R.id.button1);
        rec = host.waitFor(AddRecordActivity.class);
        host.settle();
        // View 3 is the record screen view that the final file check ties to the Password field.
        assertEquals(generated, ((EditText) rec.findViewById(3)).getText().toString());
        host.press(rec, R.id.miSave);
        host.waitFor(MainActivity.class);
        host.settle();

        // readHeader alone does not give the items; open with the master password loads them, and
        // the new record is the first item.
        pwdbase_impl.Base saved = pwdbase_impl.Base.readHeader(file);
        saved.open("pass1234");
        assertEquals(generated, ((pwdbase_impl.Record) saved.items.get(0)).value(saved.fields.byName("Password")));
    }
}
