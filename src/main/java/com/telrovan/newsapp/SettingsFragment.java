package com.telrovan.newsapp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. The app starts it with an Intent, so it is an activity; its preferences are
 * stored in the default shared preferences, where the rest of the app reads them.
 */
public class SettingsFragment extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
