/*
 * Drives app.pwdGen by setting its option fields by name and calling generate. Custom characters
 * alone can supply the password, and a template fixes the kind of each position. When no character
 * is left to draw from, the result is empty; passing true records a message about it, passing
 * false does not.
 */
package pas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


/** The generation rules: custom characters, templates, nothing to draw from. */
public class CorePasswordGeneratorTest extends CoreTest {
    final pwdmgrapp_impl.PwdGenEditor gen = app.pwdGen;

    /**
     * Writes one generator option by field name; an empty value switches a character set off.
     */
    private void set(String name, String value) {
        gen.fields.byName(name).value = value;
    }

    @Test
    public void customCharactersJoinTheSet() {
        set("LowerCase", "");
        set("UpperCase", "");
        set("Digits", "");
        set("CustomChars", "xy");
        assertTrue(gen.generate(true).matches("[xy]+"));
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
        // With every set off, both calls return an empty string, and only the call with true adds
        // a message.
        assertEquals("", gen.generate(false));
        assertEquals(0, messages.size());
        assertEquals("", gen.generate(true));
        assertEquals(1, messages.size());
        set("Digits", "1");
        set("ExcludeChars", "0123456789");
        assertEquals("", gen.generate(true));
    }
}
