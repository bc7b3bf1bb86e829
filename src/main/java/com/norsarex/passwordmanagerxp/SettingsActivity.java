/*
 * Shows the app's preference screen inside a BaseActivity: onCreate puts a SettingsFragment, which
 * inflates the preferences resource, in the activity's whole content area.
 */
package com.norsarex.passwordmanagerxp;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Settings screen: the theme choice "pref_theme" that BaseActivity applies to every screen.
 */
public class SettingsActivity extends BaseActivity {

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainMenuResId = 0;
        // After a configuration change the fragment manager restores the fragment it already
        // holds, so a new one is added only on first creation; adding it every time would stack a
        // duplicate.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
