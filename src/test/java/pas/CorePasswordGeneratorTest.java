package pas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


/** The generation rules: classes, length, custom and excluded characters, templates, nothing to draw from. */
public class CorePasswordGeneratorTest extends CoreTest {
    final pwdmgrapp_impl.PwdGenEditor gen = app.pwdGen;


    private void set(String name, String value) {
        gen.fields.byName(name).value = value;
    }

    @Test
    public void classesLengthCustomAndExcluded() {
        set("LowerCase", "");
        set("UpperCase", "");
        set("Length", "30");
        assertTrue(gen.generate(true).matches("[0-9]{30}"));
        set("Digits", "");
        set("CustomChars", "xy");
        assertTrue(gen.generate(true).matches("[xy]{30}"));
        set("LowerCase", "1");
        set("UpperCase", "1");
        set("Digits", "1");
        set("Special", "1");
        set("CustomChars", "");
        set("ExcludeChars", "lI0O");
        set("Length", "400");
        String pwd = gen.generate(true);
        assertEquals(400, pwd.length());
        assertTrue(pwd, !pwd.matches(".*[lI0O].*") && pwd.matches(".*[a-z].*") && pwd.matches(".*[A-Z].*")
                && pwd.matches(".*[0-9].*") && pwd.matches(".*[^a-zA-Z0-9].*"));
    }

    @Test
    public void templateShapesThePassword() {
        set("Template", "Aaaa-9999-#");
        set("ExcludeChars", "0123456");
        assertTrue(gen.generate(true).matches("[A-Z][a-z]{3}-[789]{4}-[^a-zA-Z0-9]"));
    }

    @Test
    public void nothingToDrawFromGivesNoPassword() {
        set("LowerCase", "");
        set("UpperCase", "");
        set("Digits", "");
        assertEquals("", gen.generate(false));
        assertEquals(0, messages.size());
        assertEquals("", gen.generate(true));
        assertEquals(1, messages.size());
        set("Digits", "1");
        set("ExcludeChars", "0123456789");
        assertEquals("", gen.generate(true));
    }
}
