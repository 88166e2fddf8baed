/*
 * Shows the settings screen, built from the general and then the language preference files; the
 * values it saves are the shared preferences that the rest of the code reads.
 */
package com.jalrefen.screentranslatorplus;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
        addPreferencesFromResource(R.xml.pref_language);
    }
}
