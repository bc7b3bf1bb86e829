/*
 * Switches the theme to dark from the Settings screen and checks each screen through the theme's
 * isLightTheme attribute. The main screen starts light, Settings is recreated dark, and the main
 * screen is dark after going back. The flag g.isLightTheme is cleared as well.
 */
package com.norsarex.passwordmanagerxp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing the dark theme in Settings recreates the screens with it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Reads isLightTheme from the activity's current theme, falling back to false when the theme
     * does not set it; the TypedArray is recycled once the value is read.
     */
    private static boolean isLight(android.app.Activity a) {
        TypedArray t = a.obtainStyledAttributes(new int[]{R.attr.isLightTheme});
        boolean light = t.getBoolean(0, false);
        t.recycle();
        return light;
    }

    @Test
    public void darkThemeAppliesToEveryScreen() {
        Host host = new Host();
        MainActivity main = host.launch();
        assertTrue(isLight(main));
        host.press(main, R.id.miSettings);
        SettingsActivity settings = host.waitFor(SettingsActivity.class);
        host.settle();
        // The preference fragment is the first fragment of Settings. Setting pref_theme to "dark"
        // recreates the activity, so Settings is fetched again before checking it.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        ListPreference theme = fragment.findPreference("pref_theme");
        theme.setValue("dark");
        host.settle();
        settings = host.waitFor(SettingsActivity.class);
        assertFalse(isLight(settings));
        settings.onBackPressed();
        main = host.waitFor(MainActivity.class);
        assertFalse(isLight(main));
        assertFalse(g.isLightTheme);
    }
}
